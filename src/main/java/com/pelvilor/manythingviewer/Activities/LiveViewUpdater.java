/*
 * Switches the stream screen into its live state. It hides the loading view, shows either the
 * video player or the stills badge, sets the matching title and logs a view_live event with the
 * current device's host. It changes views, so it must run on the UI thread.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import android.os.Bundle;
import android.view.View;

/**
 * Handles state update if live view is either started or have to switch to alert photo view
 */
public class LiveViewUpdater implements Runnable {

    public final ActivityCoverFlowStream.LiveModeTask owner;

    public LiveViewUpdater(ActivityCoverFlowStream.LiveModeTask owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.outer.loadingView.setVisibility(View.GONE);

        // When showingStills is false, the badge is hidden and the player is shown if it exists.
        // When true, the badge is shown and the player is left as it is.
        if (!owner.showingStills) {

            owner.outer.liveBadge.setVisibility(View.GONE);

            if (owner.outer.streamPlayer != null) {
                owner.outer.streamPlayer.setVisibility(View.VISIBLE);
            }
        } else {
            owner.outer.liveBadge.setVisibility(View.VISIBLE);
        }

        owner.outer.setTitleText(owner.showingStills ? AppUtils.getLocalizedString(owner.outer.getApplicationContext(), R.string.live_stills): AppUtils.getLocalizedString(owner.outer.getApplicationContext(), R.string.live_video));

        CameraDevice currentDevice = BaseCameraActivity.currentDevice;

        Bundle params = new Bundle();
        params.putString("content_type", "live");
        // BaseCameraActivity.currentDevice must be set here, since its host is read without a null
        // check.
        params.putString("item_id", currentDevice.host);
        AnalyticsLogger.logEvent("view_live", params);

    }
}
