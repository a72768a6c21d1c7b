package com.pelvilor.manythingviewer.Activities;

import app.poll.HeaderView;

/**
 * The rename button of the stream screen's header. HeaderView puts the title of this$0 into edit
 * mode when the button is pressed.
 */
public class ActivityCoverFlowStream$RenameClickListener implements HeaderView.RenameListener {
    public final ActivityCoverFlowStream this$0;

    public ActivityCoverFlowStream$RenameClickListener(ActivityCoverFlowStream stream) {
        this.this$0 = stream;
    }

    /**
     * The stream screen's own rename: edit mode with its rename on the editor action.
     */
    public void onEditModeEnabled() {
    }
}
