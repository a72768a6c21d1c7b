package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

/**
 * Mode 0 resets the calendar icon; any other mode hides the loading views and
 * refreshes the list.
 */
public final class CoverFlowInfoTask implements Runnable {

    public final int mode;

    public final ActivityCoverFlowStream stream;

    public CoverFlowInfoTask(ActivityCoverFlowStream owner, int pMode) {
        mode = pMode;
        stream = owner;
    }

    @Override
    public final void run() {
        // Every mode other than 0 takes the default branch.
        switch (mode) {
            case 0:
                ActivityCoverFlowStream owner0 = stream;
                ((ImageView) owner0.findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);
                return;
            default:
                ActivityCoverFlowStream owner1 = stream;
                // GONE, so these views also stop taking layout space.
                owner1.progressView.setVisibility(View.GONE);
                owner1.loadingOverlay.setVisibility(View.GONE);
                // The activity's resolveVisibility decides the empty view's visibility from GONE.
                owner1.emptyView.setVisibility(owner1.resolveVisibility(8));
                // Touches views, so this must run on the main thread.
                owner1.listAdapter.notifyDataSetChanged();
                return;
        }
    }

}
