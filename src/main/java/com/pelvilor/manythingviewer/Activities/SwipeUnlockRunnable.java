/*
 * Ends the loading state that SwipeLockRunnable set. It stops the spinner, shows the list, updates
 * the empty-list hint, and finally re-enables pull-to-refresh.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Color;
import android.view.View;

import app.ui.BaseCameraActivity;

final class SwipeUnlockRunnable implements Runnable {
  private final ActivityCoverFlowStream stream;

  SwipeUnlockRunnable(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void run() {
    try {
      if (stream.swipeRefresh != null) stream.swipeRefresh.setRefreshing(false);
      if (stream.listView != null) stream.listView.setVisibility(View.VISIBLE);

      // While events is still null, the hint is left unchanged.
      if (BaseCameraActivity.currentDevice.events != null) {
        if (BaseCameraActivity.currentDevice.events.size() <= 0) {
          // The hint appears for an empty list only on tab 0 and only when statusCode isn't 2.
          if (stream.currentTab == 0 && BaseCameraActivity.currentDevice.statusCode != 2)
          stream.setHintState(View.VISIBLE, stream.isFirstLoad ? -1 : Color.GRAY);
        } else
          stream.setHintState(View.GONE, stream.isFirstLoad ? -1 : Color.GRAY);
      }
      stream.swipeDisabled = false;
    } catch (Exception e) {
      // UI update failures are ignored
    }
  }
}
