/*
 * Switches the device screen between its three tabs and sets currentTab, which
 * EventItemClickListener and SwipeUnlockRunnable read: 0 for events, 1 for public clips and 2 for
 * talk-back. Tabs 0 and 1 share the refreshable list and start a FetchEventsTask. Tab 2 hides the
 * list and shows the talk button without fetching anything.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;
import android.widget.RadioGroup;

import app.account.AnalyticsLogger;
import com.pelvilor.manythingviewer.cctv.R;

final class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
  private final ActivityCoverFlowStream stream;

  TabCheckedListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      // Only the events tab shows the calendar button.
      case R.id.eventButton:
      AnalyticsLogger.logButtonClick("device_dtls_event_tab_b");
      stream.currentTab = 0;
      stream.swipeRefresh.setVisibility(View.VISIBLE);
      stream.talkBackLayout.setVisibility(View.GONE);
      stream.repeatSwitch.setVisibility(View.GONE);

      stream.showCalendarButton();

      (stream.new FetchEventsTask(false)).execute(new String[0]);
      break;

      case R.id.publicClipsButton:
      AnalyticsLogger.logButtonClick("device_dtls_clip_chart_tab_b");
      stream.currentTab = 1;
      stream.swipeRefresh.setVisibility(View.VISIBLE);
      stream.talkBackLayout.setVisibility(View.GONE);
      stream.repeatSwitch.setVisibility(View.GONE);

      stream.hideCalendarButton();

      (stream.new FetchEventsTask(false)).execute(new String[0]);
      break;

      case R.id.talkBackButton:
      AnalyticsLogger.logButtonClick("device_dtls_talk_tab_b");
      stream.currentTab = 2;
      // hintText is null-checked here, but emptyClipsText and clipChartButton are not, so those
      // two views must already exist.
      stream.swipeRefresh.setVisibility(View.GONE);
      if (stream.hintText != null) stream.hintText.setVisibility(View.GONE);
      stream.emptyClipsText.setVisibility(View.GONE);
      stream.clipChartButton.setVisibility(View.GONE);
      stream.showTalkButton();
      stream.hideCalendarButton();
      break;
    }
  }
}
