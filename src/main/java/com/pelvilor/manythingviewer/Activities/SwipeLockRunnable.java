/*
 * Puts the list into its loading state. It blocks further pull-to-refresh through swipeDisabled,
 * hides the hint, shows the list and starts the refresh spinner.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Color;
import android.view.View;

final class SwipeLockRunnable implements Runnable {
  final boolean refreshing;
  private final ActivityCoverFlowStream stream;

  SwipeLockRunnable(ActivityCoverFlowStream activity, boolean r) {
    stream = activity;
    refreshing = r;
  }

  @Override
  public final void run() {
    try {
      // If the refresh layout doesn't exist yet, nothing changes, including swipeDisabled.
      if (stream.swipeRefresh != null) {
        stream.swipeDisabled = true;

        stream.setHintState(View.GONE, stream.isFirstLoad ? Color.WHITE : Color.GRAY);
        if (stream.listView != null)
          stream.listView.setVisibility(View.VISIBLE);

        // When refreshing is true the spinner is left as it is.
        if (!refreshing) stream.swipeRefresh.setRefreshing(true);
      }
    } catch (Exception e) {
      // UI update failures are ignored
    }
  }
}
