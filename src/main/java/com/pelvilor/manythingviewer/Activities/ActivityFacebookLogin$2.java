package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.account.AnalyticsLogger;

import com.facebook.login.LoginManager;

import java.util.Collections;

/**
 * The Facebook button: asks the SDK to sign in. The answer reaches ActivityFacebookLogin$3 through
 * the activity's callbackManager.
 */
final class ActivityFacebookLogin$2 implements View.OnClickListener {
    final ActivityFacebookLogin activity;

    ActivityFacebookLogin$2(ActivityFacebookLogin login) {
        activity = login;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsLogger.logButtonClick("facebook_login_b");
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }
}
