/*
 * When clicked while the transparent overlay on the clip-creation screen is visible, hides the
 * overlay and clears its pending-update flag; a click while it is hidden does nothing.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;

public class ClipCreationClickListener implements View.OnClickListener {
    public final ActivityPublicClipCreation creation;

    public ClipCreationClickListener(ActivityPublicClipCreation creation) {
        this.creation = creation;
    }

    @Override
    public void onClick(View v) {
        if (creation.transparentOverlay.getVisibility() == View.VISIBLE) {
            creation.transparentOverlay.setVisibility(View.GONE);
            creation.hasPendingUpdate = false;
        }
    }
}
