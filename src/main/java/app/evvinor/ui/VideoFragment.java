/*
 * Shows an intro video in a media cell inflated into the layout, switching between a poster state
 * and playback. showPoster stops any playback and rewires the cell's tap and player listeners.
 * playIntro loads the stream when nothing is loaded and starts it. The player listeners drive the
 * transitions: prepared shows the video, while completion and error return to the poster. The
 * continue button hands off to the host, which must implement VideoContinueListener. The poster is
 * shown on every view creation and every resume.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;
import app.alertrules.RowClickListener;
import app.account.ImageLoaderHolder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvilor.manythingviewer.R;

/**
 * Introduction video for the cloud adapter setup.
 */
public class VideoFragment extends BaseFragment {
    public static final int NO_ARG = 0;
    /**
     * Host activity, set in onAttach and called by the continue button.
     */
    public VideoContinueListener continueListener;
    /**
     * Inflated in onCreateView; every method and listener here reads it, so none may run before
     * the view exists.
     */
    public View mediaCell;

    /**
     * Poster loaded into imageView1 by showPoster.
     */
    public String introImageUrl  = "https://cdn.example/!assets/videos/v4intro/v4intro.jpg";
    /**
     * Loaded by playIntro only when the player reports no position.
     */
    public String introVideoUrl = "https://cdn.example/!assets/videos/v4intro/v4intro.m3u8";

    public View.OnClickListener imageClickListener = new RowClickListener(this, 5);
    public View.OnClickListener replayClickListener = new ClickHandler(this, 7);
    public View.OnClickListener pauseClickListener = new VideoButtonClickListener(this, 0 /* pause button */);
    public View.OnClickListener videoClickListener = new ActionClickListener(this, 4);
    public MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
    public MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    public MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);
    public View.OnClickListener continueClickListener = new VideoButtonClickListener(this, 1);

    public final void playIntro() {
        mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        mediaCell.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);

        VideoView videoView = mediaCell.findViewById(R.id.videoView1);
        // A position of 0 means nothing is loaded, because showPoster stops playback. In that case
        // the stream is set and the loading indicator and poster are shown. A paused video, for
        // example at 5000 ms, simply resumes from there.
        if (videoView.getCurrentPosition() <= 0) {
            mediaCell.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            mediaCell.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(introVideoUrl));
        }
        videoView.start();
    }

    public final void showPoster() {
        // Resets the overlays, then stops playback and clears the URI, so the next playIntro
        // reloads from the start; the player listeners are reattached on every call.
        mediaCell.removeCallbacks(null);

        mediaCell.setOnClickListener(null);
        mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        mediaCell.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        mediaCell.findViewById(R.id.videoView1).setVisibility(View.VISIBLE);
        mediaCell.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        mediaCell.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
        mediaCell.findViewById(R.id.imageView2).setOnClickListener(imageClickListener);
        mediaCell.findViewById(R.id.replayinbox).setOnClickListener(replayClickListener);
        // if the "pause" button is tapped, pause the video
        mediaCell.findViewById(R.id.pause).setOnClickListener(pauseClickListener);
        ImageLoaderHolder.getImageLoader().displayImage(introImageUrl, ((ImageView)mediaCell.findViewById(R.id.imageView1)));
        VideoView videoView = (VideoView)mediaCell.findViewById(R.id.videoView1);
        videoView.stopPlayback();
        videoView.setVideoURI(null);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    public interface VideoContinueListener {
        void onContinue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoContinueListener) {
            continueListener = (VideoContinueListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVideoFragmentContinueListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ca_video, container, false);
        // Each setFontAndFind result is cast and passed to the next call, ending with the group
        // that applyThemeToGroup themes.
        TextView fragmentText = (TextView) DrmFactory.setFontAndFind(1, (TextView) root.findViewById(R.id.continueText), root, R.id.caFragmentText);
        AppUtils.applyThemeToGroup((ViewGroup) DrmFactory.setFontAndFind(1, fragmentText, root, R.id.continueButton), 0);

        View continueButton = root.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(continueClickListener);

        // Inflated without a parent and then added to caMediaView; the event bar and seek bar of
        // the shared cell layout are hidden.
        mediaCell = getLayoutInflater().inflate(R.layout.layout_pelvilor_media_cell, null);
        mediaCell.findViewById(R.id.eventDetailsBar).setVisibility(View.INVISIBLE);
        mediaCell.findViewById(R.id.media_controller_seek_bar).setVisibility(View.INVISIBLE);

        RelativeLayout mediaCellParent = root.findViewById(R.id.caMediaView);
        mediaCellParent.addView(mediaCell);
        showPoster();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always returns to the poster and discards any position reached earlier.
        showPoster();
    }
}
