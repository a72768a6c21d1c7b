/*
 * Background thread that chooses the video URL for the clip id in the extras. It checks the HLS
 * playlist with a HEAD request and switches to the mp4 file when the status isn't 200, then starts
 * playback on the player.
 */
package app.ui;

import android.os.Bundle;

import app.account.ApiClient;

import com.pelvilor.manythingviewer.Activities.ActivityVideoPlayer;

public class VideoUrlResolver extends Thread {

    public final ActivityVideoPlayer player;
    public final Bundle bundle;

    public VideoUrlResolver(ActivityVideoPlayer activity, Bundle extras) {
        player = activity;
        bundle = extras;
    }

    @Override
    public void run() {
        player.videoUrl = "https://clipcdn.example/clips/" + bundle.getString("clip_id") + "/clip.m3u8";
        final int status = ApiClient.requestStatusCode(player.videoUrl, null, "HEAD", null);
        if (status != 200) {
            // fall back to the mp4 clip when no HLS playlist is available
            player.videoUrl = "https://clipcdn.example/clips/" + bundle.getString("clip_id") + "/clip.mp4";
        }
        // Called on this background thread once videoUrl holds the chosen address.
        player.startPlayback();
    }
}
