/*
 * One click listener class serves two controls of the cover-flow stream screen, chosen by kind: 0
 * toggles the playback controls panel, and any other kind logs a popup and shows a dialog saying
 * the live video can't be played.
 */
package app.ui;

import android.view.View;

import app.account.AnalyticsLogger;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.util.Objects;

public final class CoverFlowPlaybackClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityCoverFlowStream stream;

    public CoverFlowPlaybackClickListener(ActivityCoverFlowStream activity, int kind) {
        this.kind = kind;
        this.stream = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActivityCoverFlowStream activity = this.stream;
                // Visible (0) controls are collapsed and hidden ones expanded, so repeated clicks
                // alternate the two states.
                if (activity.playbackControls.getVisibility() == 0) {
                    activity.collapsePanel();
                    return;
                } else {
                    activity.expandPanel();
                    return;
                }
            default:
                BaseCameraActivity activity2 = this.stream;
                int i = ActivityCoverFlowStream.REQUEST_CODE;
                Objects.requireNonNull(activity2);
                AnalyticsLogger.logPopup("device_dtls_cant_play_video_p");
                // The [AppName] placeholder in the explanation text is replaced with the app label
                // before the dialog is shown.
                activity2.showDialog(AppUtils.getLocalizedString(activity2, R.string.device_cant_play_video), AppUtils.getLocalizedString(activity2, R.string.resolution_exceeds_capabilities_live).replace("[AppName]", AppUtils.getAppLabel()), 10);
                return;
        }
    }
}
