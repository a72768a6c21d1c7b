/*
 * Withdraws the current user's clip from public sharing when the span's text is tapped. It starts
 * the flow activity's EditClipTask for the current user, then clears that user's shared and
 * allowPelvilor flags on the UI thread. It then brings back the share button and hides the clip
 * chart, edit and remove texts.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.ui.BaseCameraActivity;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClipFlowRemoveSpan extends ClickableSpan {
    public final ActivityPublicClipFlow flow;

    public ClipFlowRemoveSpan(ActivityPublicClipFlow flow) {
        super();
        this.flow = flow;
    }


    @Override
    public void onClick(View view) {
        AnalyticsLogger.logButtonClick("clip_details_remove_b");
        // The task is given the same currentUser object whose two flags are zeroed on the next
        // lines.
        flow.new EditClipTask(BaseCameraActivity.currentUser).execute(new String[0]);
        BaseCameraActivity.currentUser.shared = 0;
        BaseCameraActivity.currentUser.allowPelvilor = 0;

        // Unlike the event version, the share button is shown again here, so the user can share
        // the clip anew.
        flow.shareClipButton.setVisibility(View.VISIBLE);

        flow.clipChartText.setVisibility(View.GONE);
        flow.editText.setVisibility(View.GONE);
        flow.removeText.setVisibility(View.GONE);
    }
}
