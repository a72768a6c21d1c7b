/*
 * Click handler for the Facebook Live "go live" button on the stream screen. It logs the click,
 * checks the current camera's firmware against a minimum version, and shows an upgrade message
 * when the camera is too old. Otherwise it moves the live session along according to its state.
 * With no session, or a STOPPED one, it prepares and begins a new stream. AUTHENTICATED opens the
 * stream-creation popup, STREAMING refreshes the status, and any other state does nothing.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.Classes.Camera;
import com.pelvilor.manythingviewer.Classes.FacebookLiveSession;
import com.pelvilor.manythingviewer.cctv.R;
import com.pelvilor.utils.PelvilorUtils;

final class ActivityCoverFlowStream$39 implements View.OnClickListener {
    final ActivityCoverFlowStream stream;

    ActivityCoverFlowStream$39(ActivityCoverFlowStream activityCoverFlowStream) {
        stream = activityCoverFlowStream;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder statusLog = new StringBuilder("Current live status = ").append(stream.facebookLive != null ? stream.facebookLive.state : null);
        Analytics.logButton("device_dtls_fblive_go_live_b");
        boolean supported = false;
        Camera camera = ActivityCoverFlowStream.getCurrentCamera();
        // Facebook Live needs firmware 4.7.0, or 4.5.0 when the camera reports isLegacy()
        if (!camera.isLegacy().booleanValue()) {
            // The firmware string is split on literal dots, so "4.6.2" gives the parts 4, 6 and 2
            // to compare against 4.7.0.
            boolean compatibility = PelvilorUtils.isVersionAtLeast(4, 7, 0, camera.firmwareVersion.split("\\."));
            supported = false;
            if (compatibility) {
                supported = true;
            }
        }
        // This check runs independently of the one above, so legacy cameras reach this second
        // test.
        if ((camera.isLegacy().booleanValue()) &&
                (PelvilorUtils.isVersionAtLeast(4, 5, 0, camera.firmwareVersion.split("\\.")))) {
            supported = true;
        }
        if (!supported) {
            Analytics.logPopup("device_dtls_fblive_upgrade_p");
            stream.showMessage(PelvilorUtils.getString(stream, R.string.update_required), PelvilorUtils.getString(stream, R.string.activity_coverflow_stream_facebook_live_update_required_text), 0);
        } else if ((stream.facebookLive != null) && (!this.stream.facebookLive.state.equals(FacebookLiveSession.FacebookLiveState.STOPPED))) {
            if (stream.facebookLive.state.equals(FacebookLiveSession.FacebookLiveState.AUTHENTICATED)) {
                stream.showLiveStreamCreationPopup();
            } else if (stream.facebookLive.state.equals(FacebookLiveSession.FacebookLiveState.STREAMING)) {
                // When liveVideoId is still null, the stream is started and then initialised
                // before the status refresh that runs in both cases.
                if (this.stream.facebookLive.liveVideoId == null) {
                    stream.startFacebookLive();
                    ActivityCoverFlowStream.initFacebookStream(stream);
                }
                ActivityCoverFlowStream.refreshFacebookStatus(stream);
            } else {
                StringBuilder ignoredLog = new StringBuilder("Ignoring button action because FacebookLiveStatus is : ");
                                                         ignoredLog.append(stream.facebookLive.state);
            }
        } else {
            // Covers both a null session and a STOPPED one; prepareFacebookStream runs before
            // beginFacebookStream.
            ActivityCoverFlowStream.prepareFacebookStream(stream);
            ActivityCoverFlowStream.beginFacebookStream(stream);
        }
    }
}
