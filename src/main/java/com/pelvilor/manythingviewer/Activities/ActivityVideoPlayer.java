/*
 * Plays a single video in a VideoView with a media controller and a progress spinner. The source
 * is the "url" extra, which starts playback at once; when only "clip_id" is present, the extras go
 * to VideoUrlResolver instead. startPlayback plays whatever videoUrl holds, so videoUrl must be
 * set before it is called. The spinner is hidden once the player is prepared, and an error or the
 * end of the clip leaves the screen through onBackPressed.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.BaseCameraActivity;
import app.ui.VideoUrlResolver;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.pelvilor.manythingviewer.R;

public class ActivityVideoPlayer extends BaseCameraActivity {

    //region Class Members

    public final static int DEFAULT_INDEX = 0;

    public VideoView videoView;
    public ProgressBar progressBar;
    public String videoUrl;
    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_tutorial);

        MediaController mediaController = new MediaController(this);
        Intent tempIntent = getIntent();
        Bundle extras = tempIntent.getExtras();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        videoView = (VideoView) findViewById(R.id.videoView1);
        videoView.setMediaController(mediaController);

        // A "url" extra takes precedence over "clip_id"; with neither key present, nothing is
        // started.
        if (extras.containsKey("url")) {
            videoUrl = extras.getString("url");

            startPlayback();
        } else if (extras.containsKey("clip_id")) {
            setProgressVisibility(View.VISIBLE);

            VideoUrlResolver resolver = new VideoUrlResolver(this, extras);
            resolver.start();
        }
    }
    //endregion

    //region Methods
    public final void startPlayback() {
        setProgressVisibility(View.VISIBLE);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                onBackPressed();

                // Returning true marks the error as handled, so the completion listener is not
                // also called and onBackPressed runs only once.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                onBackPressed();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });

        // Posting to the UI thread lets startPlayback be called from a background thread; when
        // already on the UI thread, runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.start();
            }
        });
    }

    public final void setProgressVisibility(int visibility) {
        if (progressBar != null)
            progressBar.setVisibility(visibility);
    }
    //endregion
}
