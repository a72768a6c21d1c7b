/*
 * Media player error handler for the event flow screen. It records the error code on the current
 * analytics timer, shows a cannot-play dialog for unknown errors, deletes the cached video entry
 * and stops playback with the reason player_error. Returning true marks the error as handled, so
 * the player does not also call its completion listener.
 */
package app.ui;

import android.media.MediaPlayer;

import app.account.AnalyticsLogger;
import app.account.EventTimer;
import app.poll.VideoCacheServer;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

import java.io.FileNotFoundException;

public class EventFlowErrorListener implements MediaPlayer.OnErrorListener {

    public final ActivityEventFlow flow;
    public final VideoCacheServer source;

    public EventFlowErrorListener(ActivityEventFlow pcfActivity, VideoCacheServer sourceServer) {
        this.flow = pcfActivity;
        this.source = sourceServer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        EventTimer eventTimer = flow.videoAnalytics;
        if (eventTimer != null) {
            // The integer what code is formatted into the lap name, so an error code of 1 gives
            // "player_error: 1".
            eventTimer.lap(String.format("player_error: %s", what));
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            AnalyticsLogger.logPopup("event_dtls_cant_play_video_p");
            flow.showDialog(AppUtils.getLocalizedString(flow, R.string.device_cant_play_video),
                    AppUtils.getLocalizedString(flow, R.string.resolution_exceeds_capabilities).replace("[AppName]", AppUtils.getAppLabel()),
                    10);
            EventTimer currentTimer = flow.videoAnalytics;
            if (currentTimer != null) {
                currentTimer.lap("format_exceeds_capabilities");
            }
        }
        try {
            // The cache entry is removed on every error, not only on unknown ones, and a
            // FileNotFoundException is ignored.
            source.deleteEntry();
        } catch (FileNotFoundException fnf) {
            fnf.toString();
        }
        flow.stopPlaybackAndAnalytics(false, "player_error");
        return true;
    }
};
