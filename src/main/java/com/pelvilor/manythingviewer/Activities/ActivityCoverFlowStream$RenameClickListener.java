package com.pelvilor.manythingviewer.Activities;

import app.poll.HeaderView;

/**
 * The rename button of the stream screen's header. HeaderView puts the title of outer into edit
 * mode when the button is pressed.
 */
public class ActivityCoverFlowStream$RenameClickListener implements HeaderView.RenameListener {
    public final ActivityCoverFlowStream outer;

    public ActivityCoverFlowStream$RenameClickListener(ActivityCoverFlowStream stream) {
        this.outer = stream;
    }

    /**
     * The stream screen's own rename: edit mode with its rename on the editor action.
     */
    public void onEditModeEnabled() {
    }
}
