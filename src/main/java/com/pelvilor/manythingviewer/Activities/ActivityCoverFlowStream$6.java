/*
 * Handles the buttons of the Facebook Live session dialog. Index 0 opens the session's live URL
 * with a VIEW intent, and index 1 stops the broadcast and resets the session; any other index does
 * nothing. When the dialog appears, the stats text is refreshed if the stream has Facebook stats.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.net.Uri;

import com.pelvilor.manythingviewer.Classes.FacebookLiveSession;

import app.account.AnalyticsLogger;
import app.account.PopupDialogFragment;

final class ActivityCoverFlowStream$6 implements PopupDialogFragment.DialogCallback {
    final ActivityCoverFlowStream stream;

    ActivityCoverFlowStream$6(ActivityCoverFlowStream activityCoverFlowStream) {
        stream = activityCoverFlowStream;
    }

    @Override
    public final void onResult(int index) {
        if (index == 0) {
            AnalyticsLogger.logButtonClick("device_dtls_fblive_go_to_fb_b");
            if (stream.facebookLive != null) {
                String url = stream.facebookLive.getLiveUrl(stream.getApplicationContext());
                // A null live URL skips the launch silently.
                if (url != null) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    stream.startActivity(intent);
                }
            }
        } else if (index == 1) {
            AnalyticsLogger.logButtonClick("device_dtls_fblive_stop_b");
            // Both the session and the go-live button must exist; otherwise the stop request is
            // ignored.
            if ((stream.facebookLive != null) && (stream.facebookGoLiveButton != null)) {
                stream.showDialog("", "", 3);
                FacebookLiveSession session = stream.facebookLive;
                // The streamer is deactivated for this stream id before StopStreamTask runs in the
                // background. The button is then made non-clickable, and any open popup is
                // dismissed before resetLiveSession clears the session.
                session.streamer.setActive(false, session.streamId);
                session.new StopStreamTask().execute(new String[0]);
                stream.facebookGoLiveButton.setClickable(false);
                if ((stream.popupWindow != null) && (stream.popupWindow.isShowing())) {
                    stream.popupWindow.dismiss();
                }
                stream.resetLiveSession();
            }
        }
    }

    @Override
    public final void onShown() {
        if (stream.hasFacebookStats) {
            stream.updateFacebookStatsText();
        }
    }
}
