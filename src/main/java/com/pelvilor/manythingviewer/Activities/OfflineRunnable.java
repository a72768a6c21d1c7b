/*
 * Switches the stream screen to its offline look: it sets the device_offline status text, hides
 * the loading bar and shows the still thumbnail in place of video, then calls onWentOffline.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

final class OfflineRunnable implements Runnable {

  private final ActivityCoverFlowStream stream;

  OfflineRunnable(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void run() {
    stream.setStatusText("device_offline");
    stream.loadingBar.setVisibility(View.GONE);
    stream.thumbnailView.setVisibility(View.VISIBLE);
    stream.onWentOffline();
  }
}
