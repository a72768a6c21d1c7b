/*
 * Background thread that picks the stream for the current user's clip. It requests the HLS
 * playlist address and keeps only the status code, then posts to the UI thread, which sets the
 * video view's URI and starts playback.
 */
package app.ui;

import android.net.Uri;

import app.account.ApiClient;
import g.StringConcat;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class PublicClipVideoLoader extends Thread {
    public final ActivityPublicClipFlow flow;
    public PublicClipVideoLoader(ActivityPublicClipFlow activity) {
        this.flow = activity;
    }

    @Override
    public void run() {
        String clipUrl =
                StringConcat.append(new StringBuilder("https://clipcdn.example/clips/"),
                        BaseCameraActivity.currentUser.clipId, "/clip.m3u8");
        // The status is captured as a final local so the posted Runnable can read it on the UI
        // thread.
        final int status = ApiClient.requestStatusCode(clipUrl, null, "GET", null);
        flow.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // prefer the HLS playlist, fall back to the mp4 clip
                if(status == 200) {
                    flow.videoView.setVideoURI(Uri.parse(new StringBuilder(
                            "https://clipcdn.example/clips/")
                            .append(BaseCameraActivity.currentUser.clipId)
                            .append("/clip.m3u8")
                            .toString()));
                } else {
                    // Any status other than 200 selects the mp4 file under the same clip path.
                    flow.videoView.setVideoURI(Uri.parse(new StringBuilder(
                            "https://clipcdn.example/clips/")
                            .append(BaseCameraActivity.currentUser.clipId)
                            .append("/clip.mp4")
                            .toString()));
                }
                // Playback starts right after the URI is set, whichever of the two files was
                // chosen.
                flow.videoView.start();
            }
        });
    }
}
