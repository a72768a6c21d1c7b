package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

/**
 * Hides the overlay shown behind the info popup if it is visible.
 */
public class ClipFlowHideListener implements View.OnClickListener {

    public final ActivityPublicClipFlow activity;

    public ClipFlowHideListener(ActivityPublicClipFlow pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        // Acts only when the overlay is visible, so repeated clicks change nothing.
        if (activity.transparentOverlay.getVisibility() == View.VISIBLE) {
            activity.transparentOverlay.setVisibility(View.GONE);
        }
    }


}
