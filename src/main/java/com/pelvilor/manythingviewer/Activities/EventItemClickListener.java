package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.cctv.R;
import com.pelvilor.utils.PelvilorUtils;

final class EventItemClickListener implements AdapterView.OnItemClickListener {
  private final ActivityCoverFlowStream stream;

  EventItemClickListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  /**
   * Tab 0 opens the tapped event, and tab 1 opens the tapped clip. Other tabs ignore taps.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (stream.currentTab == 0) {
      Analytics.logEvent("device_dtls_event_cell_b");
      try {
        ActivityCoverFlowStream.selectEvent(ActivityCoverFlowStream.getCamera().events.get(position));
        // If the events list holds the restricted marker, ActivityEventFlow opens with
        // RestrictedEvent "true" and the scroll position is not stored.
        if (PelvilorUtils.listContains(ActivityCoverFlowStream.getCamera().events, ActivityCoverFlowStream.getRestrictedMarker())) {
          Intent intent = new Intent(stream, ActivityEventFlow.class);
          Bundle bundle = new Bundle();
          bundle.putString("RestrictedEvent", "true");
          intent.putExtras(bundle);
          stream.startActivity(intent);
          stream.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
          stream.eventsScrollPosition = position;
          stream.startActivity(new Intent(stream, ActivityEventFlow.class));
        }
      } catch (Exception exception) {
        // a failed item click is ignored
      }
    } else if (stream.currentTab == 1) {
      Analytics.logEvent("device_dtls_clip_cell_b");
      ActivityCoverFlowStream.selectClip(ActivityCoverFlowStream.getCamera().clips.get(position));
      stream.clipsScrollPosition = position;
      stream.startActivity(new Intent(stream, ActivityPublicClipFlow.class));
    }
  }
}
