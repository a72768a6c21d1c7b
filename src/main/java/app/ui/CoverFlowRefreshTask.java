/*
 * Runnable whose mode picks an action on ActivityCoverFlowStream and which shares that activity's
 * refreshTimer and pollTimer fields. The restart branch puts a fresh Timer in refreshTimer each
 * time it runs.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import java.util.Timer;

/**
 * Mode 0 shows the refresh spinner; any other mode cancels the running
 * {@link java.util.Timer}s and schedules a new refresh task.
 */
public final class CoverFlowRefreshTask implements Runnable {

    public final int mode;

    public final ActivityCoverFlowStream stream;

    public CoverFlowRefreshTask(ActivityCoverFlowStream owner, int pMode) {
        mode = pMode;
        stream = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                stream.swipeRefreshLayout.setRefreshing(true);
                return;
            default:
                ActivityCoverFlowStream owner1 = stream;
                Timer timer2 = owner1.refreshTimer;
                // Both timers are cancelled first, so an earlier pending refresh or poll can't
                // fire next to the new one; a cancelled Timer refuses new tasks, hence the new
                // instance.
                if (timer2 != null) {
                    timer2.cancel();
                }
                Timer timer3 = owner1.pollTimer;
                if (timer3 != null) {
                    timer3.cancel();
                }
                owner1.refreshTimer = new Timer();
                // Runs one RefreshTimerTask once after refreshDelay milliseconds; pollTimer stays
                // cancelled and is not recreated here.
                owner1.refreshTimer.schedule(new ActivityCoverFlowStream.RefreshTimerTask(owner1), owner1.refreshDelay);
                return;
        }
    }

}
