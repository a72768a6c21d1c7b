/*
 * Receives the Graph response after a successful Facebook login. On an error it logs a popup,
 * shows a connection failure dialog, and logs out of Facebook. Otherwise it stores the user's
 * display name, access token and user id in the shared AccountManager and persists the
 * facebookLogin flag. It then starts the activity's LoginTask to register and log in with the
 * server.
 */
package com.pelvilor.manythingviewer.Activities;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import app.account.AnalyticsLogger;
import app.account.AccountManager;
import com.pelvilor.manythingviewer.cctv.R;
import app.util.AppUtils;

import org.json.JSONObject;

final class ActivityFacebookLogin$3$1 implements GraphRequest.GraphJSONObjectCallback {
    final ActivityFacebookLogin$3 loginCallback;
    final LoginResult loginResult;
    String userName;

    ActivityFacebookLogin$3$1(ActivityFacebookLogin$3 callback, LoginResult result) {
        loginCallback = callback;
        loginResult = result;
        userName = "";
    }

    @Override
    public final void onCompleted(JSONObject jsonObject, GraphResponse gResponse) {
        if (gResponse.getError() != null) {
            AnalyticsLogger.logPopup("facebook_connect_fail_p");
            loginCallback.activity.showDialog(AppUtils.getLocalizedString(loginCallback.activity, R.string.activity_facebook_login_error_title),
                    AppUtils.getLocalizedString(loginCallback.activity, R.string.ensure_connected_internet),
                    0);
            // Logging out here means a failed profile lookup does not leave a Facebook session
            // active.
            LoginManager.getInstance().logOut();
            return;
        }
        // optString returns an empty string when "name" is absent, so email then becomes "
        // (Facebook)"; a name "Sam" gives "Sam (Facebook)".
        this.userName = jsonObject.optString("name");
        AccountManager.instance.email =  userName + " (Facebook)";
        AccountManager.instance.facebookToken = loginResult.getAccessToken().getToken();
        AccountManager.instance.facebookUserId = loginResult.getAccessToken().getUserId();
        String tmpClassName = ActivityFacebookLogin.className;
        AccountManager.instance.prefsEditor.putString("facebookLogin", "true");
        // commit writes synchronously, so the flag is stored before LoginTask starts.
        AccountManager.instance.prefsEditor.commit();
        loginCallback.activity.new LoginTask().execute(new String[0]);
    }
}
