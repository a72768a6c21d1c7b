package com.pelvilor.manythingviewer.Activities;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.Classes.AppState;
import com.pelvilor.manythingviewer.cctv.R;
import com.pelvilor.utils.PelvilorUtils;

/**
 * Facebook login callback. Success requests the user profile, while cancel and error both store
 * facebookLogin as "false".
 */
final class ActivityFacebookLogin$3 implements FacebookCallback<LoginResult> {
    final ActivityFacebookLogin activity;

    ActivityFacebookLogin$3(ActivityFacebookLogin login) {
        activity = login;
    }

    @Override
    public final void onSuccess(LoginResult loginResult) {
        // The login is finished in the profile request callback, not here.
        GraphRequest.newMeRequest(loginResult.a, new ActivityFacebookLogin$3$1(this, loginResult)).b();
    }

    @Override
    public final void onCancel() {
        AppState.instance.editor.putString("facebookLogin", "false");
        AppState.instance.editor.commit();
    }

    @Override
    public final void onError(FacebookException exception) {
        AppState.instance.editor.putString("facebookLogin", "false");
        Analytics.logPopup("facebook_register_error_p");
        activity.showMessage("", PelvilorUtils.getString(activity, R.string.problem_connecting_to_facebook), 0);
        // The "false" value written above is persisted only by this commit.
        AppState.instance.editor.commit();
    }
}
