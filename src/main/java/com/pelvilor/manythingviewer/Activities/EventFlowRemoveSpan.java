/*
 * Withdraws the current channel's parent clip from sharing when the span is tapped. It starts the
 * event flow's EditClipTask for that parent and zeroes its shared and allowPelvilor flags. It then
 * hides the share button, info icon, clip chart, edit and remove texts.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.ui.BaseCameraActivity;

import android.text.style.ClickableSpan;
import android.view.View;

public class EventFlowRemoveSpan extends ClickableSpan {
    public final ActivityEventFlow flow;

    public EventFlowRemoveSpan(ActivityEventFlow flow) {
        super();
        this.flow = flow;
    }


    @Override
    public void onClick(View view) {
        AnalyticsLogger.logButtonClick("event_details_remove_b");
        // The task and the two flag writes all use currentChannel.parent, the same object.
        flow.new EditClipTask(BaseCameraActivity.currentChannel.parent).execute(new String[0]);
        BaseCameraActivity.currentChannel.parent.shared = 0;
        BaseCameraActivity.currentChannel.parent.allowPelvilor = 0;

        // Unlike the clip flow, the share button stays hidden after removal.
        flow.shareClipButton.setVisibility(View.GONE);
        flow.infoIcon.setVisibility(View.GONE);
        flow.onClipChartText.setVisibility(View.GONE);
        flow.editText.setVisibility(View.GONE);
        flow.removeText.setVisibility(View.GONE);
    }
}
