/*
 * Handles taps in the device detail list. On tab 0 it puts the tapped event into the static
 * currentChannel and opens ActivityEventFlow. On tab 1 it puts the tapped stream into the static
 * currentUser and opens ActivityPublicClipFlow. The selection is stored before startActivity runs,
 * and taps on any other tab do nothing.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.account.AnalyticsLogger;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.cctv.R;

final class EventItemClickListener implements AdapterView.OnItemClickListener {
  private final ActivityCoverFlowStream stream;

  EventItemClickListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (stream.currentTab == 0) {
      AnalyticsLogger.logButtonClick("device_dtls_event_cell_b");
      try {
        // position indexes currentDevice.events directly, so the adapter order must match that
        // list. An index outside it is swallowed by the catch below.
        ActivityCoverFlowStream.currentChannel = ActivityCoverFlowStream.currentDevice.events.get(position);
        // A restricted event (hidden, past the free events) opens ActivityEventFlow with
        // RestrictedEvent "true" and the scroll position is not stored.
        if (AppUtils.isFreeMotionEvent(ActivityCoverFlowStream.currentDevice.events, ActivityCoverFlowStream.currentChannel)) {
          Intent intent = new Intent(stream, ActivityEventFlow.class);
          Bundle bundle = new Bundle();
          bundle.putString("RestrictedEvent", "true");
          intent.putExtras(bundle);
          stream.startActivity(intent);
          stream.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
          // Only this branch keeps the tapped position on the activity.
          stream.eventsScrollPosition = position;
          stream.startActivity(new Intent(stream, ActivityEventFlow.class));
        }
      } catch (Exception exception) {
        // a failed item click is ignored
      }
    } else if (stream.currentTab == 1) {
      AnalyticsLogger.logButtonClick("device_dtls_clip_cell_b");
      // This branch has no try, so an index outside currentDevice.streams throws.
      ActivityCoverFlowStream.currentUser = ActivityCoverFlowStream.currentDevice.streams.get(position);
      stream.clipsScrollPosition = position;
      stream.startActivity(new Intent(stream, ActivityPublicClipFlow.class));
    }
  }
}
