/*
 * Reloads device data on pull-to-refresh unless swipeDisabled is set. SwipeLockRunnable sets that
 * flag and SwipeUnlockRunnable clears it.
 */
package com.pelvilor.manythingviewer.Activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final ActivityCoverFlowStream stream;

  ReloadRefreshListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onRefresh() {
    if (!stream.swipeDisabled) {
      // Cached clips and events are dropped and scroll positions reset before DataLoader starts;
      // the calendar is reset afterwards.
      ActivityCoverFlowStream.getCamera().clips = null;
      ActivityCoverFlowStream.getCamera().events = null;
      stream.resetScrollPositions();
      (stream.new DataLoader(false)).execute(new String[0]);
      stream.resetCalendar();
    }
  }
}
