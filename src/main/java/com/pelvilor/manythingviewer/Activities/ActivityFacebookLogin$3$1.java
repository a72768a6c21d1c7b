package com.pelvilor.manythingviewer.Activities;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.Classes.AppState;
import com.pelvilor.manythingviewer.cctv.R;
import com.pelvilor.utils.PelvilorUtils;

import org.json.JSONObject;

/**
 * Completes the app login once the profile request returns.
 */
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
        // On a response error, Facebook is logged out and no app state is written.
        if (gResponse.b != null) {
            Analytics.logPopup("facebook_connect_fail_p");
            loginCallback.activity.showMessage(PelvilorUtils.getString(loginCallback.activity, R.string.activity_facebook_login_error_title),
                    PelvilorUtils.getString(loginCallback.activity, R.string.ensure_connected_internet),
                    0);
            LoginManager.getInstance().logOut();
            return;
        }
        // optString returns "" when "name" is missing, which gives " (Facebook)". A name of "Sam"
        // becomes "Sam (Facebook)".
        this.userName = jsonObject.optString("name");
        AppState.instance.displayName =  userName + " (Facebook)";
        AppState.instance.facebookToken = loginResult.a.d;
        AppState.instance.facebookUserId = loginResult.a.h;
        String tmpClassName = ActivityFacebookLogin.className;
        // Committed before LoginTask runs. The task may later store "0" or "true" again.
        AppState.instance.editor.putString("facebookLogin", "true");
        AppState.instance.editor.commit();
        loginCallback.activity.new LoginTask().execute(new String[0]);
    }
}
