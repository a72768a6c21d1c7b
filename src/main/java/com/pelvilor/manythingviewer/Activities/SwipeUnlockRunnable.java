package com.pelvilor.manythingviewer.Activities;

import android.graphics.Color;
import android.view.View;

import com.pelvilor.manythingviewer.Classes.Camera;

/**
 * Ends the loading state started by SwipeLockRunnable and updates the empty state.
 */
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

      if (ActivityCoverFlowStream.getCamera().events != null) {
        // The empty state shows only on the events tab, with no events, and when the camera is not
        // offline.
        if (ActivityCoverFlowStream.getCamera().events.size() <= 0) {
          // -1 is the same colour as Color.WHITE.
          if (stream.currentTab == 0 && ActivityCoverFlowStream.getCamera().status != Camera.CameraStatus.OFFLINE)
          stream.setEmptyStateVisibility(View.VISIBLE, stream.isFirstLoad ? -1 : Color.GRAY);
        } else
          stream.setEmptyStateVisibility(View.GONE, stream.isFirstLoad ? -1 : Color.GRAY);
      }
      // Swipes are accepted again only after the list and empty state are updated.
      stream.swipeDisabled = false;
    } catch (Exception e) {
      // UI update failures are ignored
    }
  }
}
