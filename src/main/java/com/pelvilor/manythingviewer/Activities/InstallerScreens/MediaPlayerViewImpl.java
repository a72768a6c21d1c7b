/*
 * A compound view for a tutorial video that inflates its own layout (player surface, preview
 * image, play button and progress bar) into itself. It hands the player and itself to a
 * VideoPlayerController, which holds the playback state the click handler reads: the playing flag,
 * the player and the stream address. On construction it posts a ShowVideoTask. A tap on play, if
 * nothing is playing yet, builds a MediaPlayerConfig from the stored address, opens the player
 * with a PlayerCallback, and posts a ShowPreviewTask. setVideoURL has to be called before the
 * first tap, because the address is read only at that moment.
 */
package com.pelvilor.manythingviewer.Activities.InstallerScreens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.R;

import app.installer.pages.MediaPlayerHost;
import app.installer.pages.ShowPreviewTask;
import app.installer.pages.PlayerCallback;
import app.installer.pages.ShowVideoTask;
import app.installer.pages.VideoPlayerController;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class MediaPlayerViewImpl extends RelativeLayout implements MediaPlayerHost
{
    public VideoPlayerController controller;

    public MediaPlayer videoView;
    public ImageView previewImage;
    public ImageView playButton;
    public ProgressBar progressBar;

    public MediaPlayerViewImpl(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflating with this view as the root is what lets the findViewById calls below find the
        // child views.
        RelativeLayout.inflate(getContext(), R.layout.layout_installer_tutorial_video_view, this);

        videoView = findViewById(R.id.installer_tut_video_view);
        previewImage = findViewById(R.id.installer_tut_video_view_preview);
        playButton = findViewById(R.id.installer_tut_video_view_play_button);
        progressBar = findViewById(R.id.installer_tut_video_view_progress_bar);
        playButton.setOnClickListener(playClickListener);

        // Created only after the player view has been looked up, so the controller gets a non-null
        // player when the layout contains that id.
        controller = new VideoPlayerController(videoView, this);

        // Posting queues the task on the UI thread's message queue, so it runs after the
        // constructor returns rather than during inflation.
        post(new ShowVideoTask(this));
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Open the stream only while it is not already playing
            if (!controller.playing)
            {
                controller.playing = true;
                MediaPlayer player = controller.player;
                // This is whatever setVideoURL last stored, or null if it was never called.
                String url = controller.url;
                MediaPlayerConfig config = new MediaPlayerConfig();
                config.setConnectionUrl(url);
                config.setConnectionNetworkProtocol(-1);
                config.setConnectionDetectionTime(5000);
                config.setConnectionTimeout(10000);
                config.setConnectionBufferingTime(3000);
                config.setDecodingType(1);
                config.setRendererType(1);
                config.setSynchroEnable(1);
                config.setSynchroNeedDropVideoFrames(1);
                config.setEnableColorVideo(1);
                config.setEnableAspectRatio(2);
                config.setDataReceiveTimeout(30000);
                config.setNumberOfCPUCores(0);
                player.Open(config, new PlayerCallback(controller));
                // The cast assumes the controller's view is a MediaPlayerViewImpl. The preview
                // task is posted on that view's queue.
                MediaPlayerViewImpl host = (MediaPlayerViewImpl) controller.view;
                host.post(new ShowPreviewTask(host));
            }
        }
    };


    public void setPreviewImage(Drawable drawable) {
        previewImage.setImageDrawable(drawable);
    }

    /**
     * Only stores the address. It takes effect on the next play tap that finds nothing playing.
     */
    public void setVideoURL(String url)
    {
        controller.url = url;
    }
}
