/*
 * Facebook login callback registered by ActivityFacebookLogin. On success it sends an asynchronous
 * profile request with the new access token, and the answer goes to ActivityFacebookLogin$3$1. On
 * cancel or error it stores facebookLogin as "false"; on error it also logs a popup and shows a
 * connection-problem dialog.
 */
package com.pelvilor.manythingviewer.Activities;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import app.account.AnalyticsLogger;
import app.account.AccountManager;
import com.pelvilor.manythingviewer.cctv.R;
import app.util.AppUtils;

final class ActivityFacebookLogin$3 implements FacebookCallback<LoginResult> {
    final ActivityFacebookLogin activity;

    ActivityFacebookLogin$3(ActivityFacebookLogin login) {
        activity = login;
    }

    @Override
    public final void onSuccess(LoginResult loginResult) {
        GraphRequest.newMeRequest(loginResult.getAccessToken(), new ActivityFacebookLogin$3$1(this, loginResult)).executeAsync();
    }

    @Override
    public final void onCancel() {
        AccountManager.instance.prefsEditor.putString("facebookLogin", "false");
        AccountManager.instance.prefsEditor.commit();
    }

    @Override
    public final void onError(FacebookException exception) {
        AccountManager.instance.prefsEditor.putString("facebookLogin", "false");
        AnalyticsLogger.logPopup("facebook_register_error_p");
        activity.showDialog("", AppUtils.getLocalizedString(activity, R.string.problem_connecting_to_facebook), 0);
        // The flag written above only reaches storage with this commit.
        AccountManager.instance.prefsEditor.commit();
    }
}
