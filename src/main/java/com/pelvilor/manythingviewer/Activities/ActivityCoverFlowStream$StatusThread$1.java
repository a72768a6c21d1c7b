/*
 * Runnable that applies a stored visibility value to the stream's Facebook go-live button, so
 * StatusThread can hand the change to whichever thread runs it.
 */
package com.pelvilor.manythingviewer.Activities;

final class ActivityCoverFlowStream$StatusThread$1 implements Runnable {
    final ActivityCoverFlowStream.StatusThread statusThread;
    final int visibility;

    ActivityCoverFlowStream$StatusThread$1(ActivityCoverFlowStream.StatusThread statusThread, int v) {
        this.statusThread = statusThread;
        visibility = v;
    }

    @Override
    public final void run() {
        statusThread.stream.facebookGoLiveButton.setVisibility(visibility);
    }
}
