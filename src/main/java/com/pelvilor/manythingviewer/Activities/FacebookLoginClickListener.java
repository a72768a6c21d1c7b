/*
 * Starts a Facebook Live broadcast from the device screen. It resets any earlier live session,
 * logs in for the current device, then starts the live stream, in that order.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.account.AnalyticsLogger;

final class FacebookLoginClickListener implements View.OnClickListener {
  private final ActivityCoverFlowStream stream;

  FacebookLoginClickListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onClick(View v) {
    AnalyticsLogger.logButtonClick("device_dtls_fblive_login_b");

    stream.resetLiveSession();
    stream.facebookLive.login(ActivityCoverFlowStream.currentDevice);
    stream.startFacebookLive();
  }
}
