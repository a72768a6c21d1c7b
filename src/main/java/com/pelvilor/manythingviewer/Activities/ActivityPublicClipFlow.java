/*
 * Shows one recorded clip from the shared device's stream list: a thumbnail first, then video
 * playback, the clip's date, time, duration and category, and actions to download, share, publish
 * or edit it. The selected clip and device live in the static BaseCameraActivity.currentUser and
 * currentDevice, and every method reads them at call time. The views of the current clip cell are
 * held in fields that inflateMediaCell re-points on each call, so swiping to a neighbouring clip
 * inflates a new cell and then re-runs thumbnail loading, layout, details and control binding
 * against it. onCreate builds the first cell and ends with onConfigurationChanged, which lays out
 * the screen for the orientation and fills in details and controls. Downloads and shares run as
 * AsyncTasks that share three busy flags and event timers; the share methods need showShareOptions
 * to have built the popup's text views first.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraStream;
import app.account.EventTimer;
import app.account.ImageLoaderHolder;

import app.permissions.PermissionRequester;

import app.config.CacheOffsets;

import app.poll.AspectVideoView;
import app.poll.HeaderView;
import app.poll.PlaybackProgressController;

import app.ui.ClipDetailsEditSpan;
import app.ui.ClipFlowHideListener;
import app.ui.ClipImageListener;
import app.ui.ClipInfoPopupListener;
import app.ui.BaseCameraActivity;
import app.ui.ClipTouchListener;
import app.ui.PlayIconUpdater;
import app.ui.PublicClipCompletionListener;
import app.ui.PublicClipErrorListener;
import app.ui.PublicClipPreparedListener;
import app.ui.PublicClipVideoLoader;
import app.ui.ViewRemovalAnimListener;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicClipFlow extends ActivityPelvilorActivity {
    public static final int zeroValue = 0;
    /**
     * Taken from each new media cell. onConfigurationChanged makes it INVISIBLE in landscape,
     * which keeps its space, and GONE in portrait, which drops it from layout.
     */
    public RelativeLayout eventDetailsBar = null;
    /**
     * True between onResume and onPause. The download tasks check it before opening a chooser or
     * dialog, so a task that finishes while the screen is in the background still does its
     * bookkeeping but shows nothing.
     */
    public boolean resumed = false;
    /**
     * One of three busy flags, with sharingVideo and sharingLink. DownloadClipTask sets it in
     * download mode and SharePictureTask also uses it. If any of the three is set, the download
     * and share entry points start nothing; the share ones only restore their label's alpha after
     * a delay.
     */
    public boolean downloading = false;
    public boolean sharingVideo = false;
    public boolean sharingLink = false;
    /**
     * Set by the pause button and cleared when the play button resumes. It decides whether a play
     * tap resumes the existing video or starts a fresh load through startPlayback.
     */
    public boolean paused = false;
    public boolean touchMoved;
    public TextView dateText;
    public TextView durationText;
    public TextView categoryText;
    public TextView timeText;
    public TextView amText;
    public TextView pmText;
    public TextView shareClipText;
    public TextView removeText;
    public TextView clipChartText;
    public TextView shareVideoText;
    public TextView sharePictureText;
    public TextView shareLinkText;
    public TextView editText;
    /**
     * Both formats are built only in portrait, using the default time zone; in landscape they stay
     * null.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public ImageView playButton;
    public ImageView pauseButton;
    public ImageView infoIcon;
    public ImageView replayButton;
    public ImageView thumbnailView;
    public ProgressBar videoProgressBar;
    public RelativeLayout contentLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout transparentOverlay;
    public RelativeLayout buttonRow;
    public RelativeLayout clipContainer;
    /**
     * Like the other cell views here, this always points at the most recently inflated media cell.
     * During a slide the outgoing cell's views can no longer be reached through these fields.
     */
    public AspectVideoView videoView;
    public Handler handler;
    public LinearLayout shareLayout;
    public LinearLayout shareClipButton;
    /**
     * Replaced with a new controller for every media cell. bindControls resets its progress and
     * hides it.
     */
    public volatile PlaybackProgressController seekBarController;
    /**
     * Created by whichever share task starts while it is null. It is sent and cleared only when a
     * share succeeds, so a failed attempt's timer keeps running into the next attempt.
     */
    public EventTimer shareTracker;
    public EventTimer downloadTracker;
    /**
     * Started on the first fresh play of a clip. stopPlayback adds a cancel lap, sends it and
     * clears it, so each playback session gets its own timer.
     */
    public EventTimer viewTracker;
    /**
     * Both are rebuilt by every showShareOptions call. shareBubble stays null until the first
     * call.
     */
    public BubbleLayout shareBubble;
    public PopupWindow sharePopup;
    public float touchDownX;
    public float touchDownY;
    public long touchDownTime;
    /**
     * Set by slideToClip to reject overlapping swipes; nothing in this class sets it back to
     * false.
     */
    public boolean transitioning = false;
    public boolean completed = false;
    /**
     * Set when a fresh playback is requested and cleared by stopPlayback.
     */
    public boolean playing = false;
    public Typeface textFont;
    /**
     * Filled in onCreate with a single storage permission. Downloads and picture/video shares
     * check it; link sharing does not.
     */
    public String[] permissions;

    /**
     * Shared clips go to private storage (cleared first), downloads go to the public camera folder.
     */
    public static File createClipFile(ActivityPublicClipFlow activityPublicClipFlow,
                                      String fileName, boolean isShareClip) {
        File dir;

        // A share of "42.mp4" resolves to <app files dir>/sharedvideos/42.mp4. A download resolves
        // to Camera inside the public DCIM directory of external storage.
        if (isShareClip) {
            File filesDir = activityPublicClipFlow.getFilesDir();
            dir = new File(filesDir, "sharedvideos");
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/Camera");
        }

        // Only an existing share folder is emptied; any other folder goes through mkdirs, so the
        // download folder is created on demand. An IOException is ignored and the file is still
        // returned.
        if (dir.exists() && isShareClip) {
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException ioException) {
                ioException.toString();
            }
        } else {
            dir.mkdirs();
        }
        // Only the path is built here; the caller writes the file.
        return new File(dir, fileName);
    }

    /**
     * Starts a fresh load of the current clip into the current cell's video view. The three
     * listeners are set before the loader is started so they are in place by the time it runs.
     */
    public static void startPlayback(ActivityPublicClipFlow activityPublicClipFlow) {
        AnalyticsLogger.logButtonClick("event_dtls_play_b");
        activityPublicClipFlow.videoView.setOnPreparedListener(new PublicClipPreparedListener(activityPublicClipFlow));
        activityPublicClipFlow.videoView
                .setOnCompletionListener(
                        new PublicClipCompletionListener(activityPublicClipFlow));
        activityPublicClipFlow.videoView.setOnErrorListener(new PublicClipErrorListener(activityPublicClipFlow));
        // The play icon goes away and the video view and spinner appear. The thumbnail's
        // visibility is not changed here.
        activityPublicClipFlow.playButton.setVisibility(View.GONE);
        activityPublicClipFlow.videoView.setVisibility(View.VISIBLE);
        activityPublicClipFlow.videoProgressBar.setVisibility(View.VISIBLE);
        (new PublicClipVideoLoader(activityPublicClipFlow)).start();
    }

    public static void slideToClip(ActivityPublicClipFlow activity, int direction) {
        // In landscape swiping between clips is ignored. The transitioning flag rejects a second
        // swipe while one is running; this method sets it and never clears it.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && !activity.transitioning) {
            activity.transitioning = true;
            // Playback is stopped before the cell fields are replaced, because stopPlayback acts
            // on whatever videoView points to.
            activity.stopPlayback(false);
            Animation outAnim;
            Animation inAnim;
            int index;
            // Direction 0 moves to the next list index and the old cell slides out to the right;
            // any other value moves to the previous index. With currentUser at index 3, direction
            // 0 picks index 4 and any other value picks index 2. The caller must keep that index
            // inside the list or get throws. If currentUser is not in the list, indexOf gives -1
            // and direction 0 lands on index 0.
            if (direction == 0) {
                index = BaseCameraActivity.currentDevice.streams.indexOf(BaseCameraActivity.currentUser);
                BaseCameraActivity.currentUser = BaseCameraActivity.currentDevice.streams.get(index + 1);
                outAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                inAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
            } else {
                index = BaseCameraActivity.currentDevice.streams.indexOf(BaseCameraActivity.currentUser);
                BaseCameraActivity.currentUser = BaseCameraActivity.currentDevice.streams.get(index - 1);
                outAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
                inAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
            }

            // Child 0 is the cell on screen now. It is captured before the new cell is added, and
            // for the length of the animation the container holds both cells.
            View oldView = activity.clipContainer.getChildAt(0);
            // This re-points the cell fields. loadThumbnail, and the bindControls call inside
            // onConfigurationChanged, therefore act on the incoming cell.
            View newView = activity.inflateMediaCell();
            activity.loadThumbnail();
            // Calling onConfigurationChanged with the unchanged configuration applies the
            // orientation's layout to the new cell. It also calls updateDetails and bindControls
            // for it.
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
            activity.clipContainer.addView(newView);
            // The outgoing view is handed to the listener on the incoming animation, not the
            // outgoing one, so the listener is tied to the new cell's animation.
            inAnim.setAnimationListener(new ViewRemovalAnimListener(activity, oldView));
            oldView.startAnimation(outAnim);
            newView.startAnimation(inAnim);
            // onConfigurationChanged has already called updateDetails once, so the details are
            // refreshed twice per slide.
            activity.updateDetails();
        }
    }

    /**
     * Hides the per-clip action items and rewrites the date, time, duration and category from
     * currentUser. Any exception is caught and dropped. In landscape, where these views are never
     * looked up, the first step throws and the method ends without effect.
     */
    public final void updateDetails() {
        try {
            //Hide the static items
            infoIcon.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            clipChartText.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            removeText.setVisibility(View.GONE);
            //Setup the correct date format for yesterday, today, or actual date
            Date date = new Date(BaseCameraActivity.currentUser.startTime);
            Date date2 = new Date(BaseCameraActivity.currentUser.startTime);
            String str = dateFormat.format(date);
            String timeDate = timeFormat.format(date2);
            // setTimeText also colours the AM/PM labels, so it depends on the portrait-only views.
            setTimeText(timeDate);
            // "yesterday"

            Calendar calendarYesterday = Calendar.getInstance();
            calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);
            Calendar calendarClipDate = Calendar.getInstance();
            calendarClipDate.setTime(date);
            if (calendarYesterday.get(Calendar.YEAR) == calendarClipDate.get(Calendar.YEAR)
                    && calendarYesterday.get(Calendar.DAY_OF_YEAR) == calendarClipDate
                    .get(Calendar.DAY_OF_YEAR)) {
                dateText.setText(AppUtils.getLocalizedString(this, R.string.yesterday));
            } else if (DateUtils.isToday(BaseCameraActivity.currentUser.startTime)) {
                // "today"

                dateText.setText(AppUtils.getLocalizedString(this, R.string.today));
            } else {
                dateText.setText(str);
            }

            // Start and end are in milliseconds. A clip of 12500 ms shows "12s", because integer
            // division drops the fraction.
            durationText
                    .setText(
                            Long.toString((BaseCameraActivity.currentUser.endTime - BaseCameraActivity.currentUser.startTime) / 1000L) + "s");
            // The raw category id is shown first, and it stays if extraData is empty.
            categoryText.setText(BaseCameraActivity.currentUser.categoryId);
            durationText
                    .setText(
                            Long.toString((BaseCameraActivity.currentUser.endTime - BaseCameraActivity.currentUser.startTime) / 1000L) + "s");
            String catID = BaseCameraActivity.currentUser.categoryId;

            // Each non-matching entry sets the label to "none", and a match sets the entry's name
            // and stops. For entries A, B, C with B matching, index 0 writes "none" and index 1
            // writes B's name. With no match the label ends as "none". An entry without "id" or
            // "name" throws into the outer catch, leaving whatever was last written.
            for (int i = 0; i < AccountManager.instance.extraData.length(); ++i) {
                JSONObject o = AccountManager.instance.extraData.getJSONObject(i);
                String text = o.toString(2);
                if (o.getString("id").equalsIgnoreCase(catID)) {
                    categoryText.setText(o.getString("name"));
                    break;
                }

                categoryText.setText(AppUtils.getLocalizedString(this, R.string.none));
            }

        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Wires the current cell's play, pause and replay buttons. Because each media cell brings new
     * views, this must run after every inflateMediaCell; onConfigurationChanged takes care of
     * that.
     */
    public final void bindControls() {
        if (seekBarController.progressBar != null) {
            seekBarController.progressBar.setProgress(0);
        }
        // Replay rewinds to zero and starts the same loaded video, hiding the pause and replay
        // icons.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logButtonClick("event_dtls_replay_b");
                pauseButton.setVisibility(View.GONE);
                replayButton.setVisibility(View.GONE);
                videoView.seekTo(0);
                videoView.start();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logButtonClick("event_dtls_pause_b");
                // Setting paused makes the next play tap resume this video instead of reloading
                // it.
                paused = true;
                videoView.pause();
                pauseButton.setVisibility(View.GONE);
                replayButton.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.playiconshadow);
                playButton.setVisibility(View.VISIBLE);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logButtonClick("event_dtls_play_b");
                // Resume path: restarts the loaded video, shows the seek bar and clears the flag.
                if (paused) {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                    seekBarController.show();
                    paused = false;
                } else {
                    // Fresh path: any exception from startPlayback is dropped, and the view timer
                    // below is still started.
                    playing = true;
                    try {
                        startPlayback(ActivityPublicClipFlow.this);
                    } catch (Exception e) {
                        e.toString();
                    }
                    // Only one view timer exists per playback session. stopPlayback sends and
                    // clears it, so the next fresh play starts a new one.
                    if (viewTracker == null) {
                        viewTracker = new EventTimer(ActivityPublicClipFlow.this);
                        viewTracker.init("view_clip");
                        viewTracker.timeOffset = 0.0D;
                        JSONObject extras = new JSONObject();

                        try {
                            extras.put("device", BaseCameraActivity.currentDevice.host);
                            extras.put("event", BaseCameraActivity.currentUser.clipId);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                        viewTracker.extras = extras;
                        viewTracker.start();
                    }
                }
            }
        });
        // The seek bar stays hidden until playback is resumed from pause.
        seekBarController.hide();
    }

    /**
     * Asks the shared image loader for the clip's thumbnail using the device server address,
     * device id and the clip's alertId cast to long. An empty URI or failed load shows the
     * nocamera drawable. Results are cached in memory and on disk, and the default headers are
     * passed through to the downloader. Exceptions while building the request are dropped.
     */
    public final void loadThumbnail() {
        try {
            String urlStrThumb = BaseCameraActivity.currentDevice.serverAddress + "/getalertthumb/"
                    + BaseCameraActivity.currentDevice.deviceId + "/" + (long) BaseCameraActivity.currentUser.alertId;
            ImageLoader loader = ImageLoaderHolder.getImageLoader();
            // thumbnailView is read at call time, so slideToClip must inflate the new cell before
            // calling this.
            ImageView view = thumbnailView;
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
            optionsBuilder.showImageOnFail(R.drawable.nocamera);
            optionsBuilder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
            optionsBuilder.delayBeforeLoading(0);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            loader.displayImage(urlStrThumb, view, optionsBuilder.build(), new ClipImageListener(this));
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * The cell is inflated without a parent, and the caller adds it to clipContainer. The fields
     * are bound to the new cell and given a new seek bar controller. The cell starts with only the
     * thumbnail visible: video, spinner, pause and replay are hidden.
     */
    public final View inflateMediaCell() {
        View mediaCell = this.getLayoutInflater()
                .inflate(R.layout.layout_pelvilor_media_cell, (ViewGroup) null);
        this.videoView = (AspectVideoView) mediaCell.findViewById(R.id.videoView1);
        this.playButton = (ImageView) mediaCell.findViewById(R.id.imageView2);
        this.thumbnailView = (ImageView) mediaCell.findViewById(R.id.imageView1);
        this.videoProgressBar = (ProgressBar) mediaCell.findViewById(R.id.progressBar1);
        this.pauseButton = (ImageView) mediaCell.findViewById(R.id.pause);
        this.replayButton = (ImageView) mediaCell.findViewById(R.id.replayinbox);
        this.eventDetailsBar = (RelativeLayout) mediaCell.findViewById(R.id.eventDetailsBar);
        this.seekBarController = new PlaybackProgressController((SeekBar) mediaCell
                .findViewById(R.id.media_controller_seek_bar));
        this.videoView.setVisibility(View.GONE);
        this.videoProgressBar.setVisibility(View.GONE);
        this.pauseButton.setVisibility(View.GONE);
        this.replayButton.setVisibility(View.GONE);
        this.thumbnailView.setVisibility(View.VISIBLE);
        return mediaCell;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_public_clip_flow);
        // A single-entry array, because downloadVideo and the share methods pass the whole array
        // and onRequestPermissionsResult checks only index 0.
        this.permissions = new String[1];
        this.permissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
        AccountManager am = AccountManager.instance;
        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        // Landscape uses a dark status bar, and below the content and main backgrounds are filled
        // with a solid colour.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setStatusBarColor2(this.getResources().getString(R.color.black));
        }

        this.contentLayout = (RelativeLayout) this
                .findViewById(R.id.relativeLayout);
        this.mainLayout = (RelativeLayout) this
                .findViewById(R.id.mainRelativeLayout);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.contentLayout.setBackgroundColor(-16777216);
            this.mainLayout.setBackgroundColor(-16777216);
            header.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.clips));
        }

        // This looks up the same id as contentLayout, so the clip container and the content layout
        // are one view.
        this.clipContainer = (RelativeLayout) this
                .findViewById(R.id.relativeLayout);
        View mediaCell;
        // The first cell is added and its thumbnail requested before the portrait-only setup, so
        // both orientations get it.
        mediaCell = this.inflateMediaCell();
        this.clipContainer.addView(mediaCell);
        this.loadThumbnail();
        // The detail views, date formats and handler are only set up in portrait, so in landscape
        // they stay null. The share methods check handler for null before posting.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Typeface navTextFont = AppUtils.getTypefaceForStyle(0);
            this.textFont = AppUtils.getTypefaceForStyle(1);
            Typeface headerBoldTextFont = AppUtils.getTypefaceForStyle(2);
            TextView title = header.titleEdit;
            title.setText(AppUtils.getLocalizedString(this, R.string.clips));
            this.transparentOverlay = (RelativeLayout) this
                    .findViewById(R.id.transparentOverlay);
            this.transparentOverlay.setVisibility(View.GONE);
            this.dateText = (TextView) this.findViewById(R.id.date);
            this.durationText = (TextView) this.findViewById(R.id.duration);
            this.timeText = (TextView) this.findViewById(R.id.time);
            this.categoryText = (TextView) this
                    .findViewById(R.id.category);
            this.amText = (TextView) this.findViewById(R.id.am);
            this.pmText = (TextView) this.findViewById(R.id.pm);
            this.buttonRow = (RelativeLayout) this
                    .findViewById(R.id.relativeLayout4);
            this.shareClipButton = (LinearLayout) this
                    .findViewById(R.id.shareClipButton);
            TextView durationTitle = (TextView) this
                    .findViewById(R.id.durationText);
            TextView categoryTitle = (TextView) this
                    .findViewById(R.id.categoryText);
            TextView textview = (TextView) this
                    .findViewById(R.id.submitPublicClipText);
            textview.setTypeface(this.textFont);
            ProgressBar progressBarDownload = (ProgressBar) this
                    .findViewById(R.id.downloadProgressBar);
            this.clipChartText = (TextView) this
                    .findViewById(R.id.onClipChartText);
            this.editText = (TextView) this.findViewById(R.id.editText);
            this.removeText = (TextView) this
                    .findViewById(R.id.removeText);
            this.infoIcon = (ImageView) this.findViewById(R.id.infoIcon);
            this.timeText.setTextColor(PelvilorApplication.appContext.getResources()
                    .getColor(R.color.pelvilor_dark_grey));
            this.durationText.setTextColor(PelvilorApplication.appContext.getResources()
                    .getColor(R.color.pelvilor_dark_grey));
            this.categoryText.setTextColor(PelvilorApplication.appContext.getResources()
                    .getColor(R.color.pelvilor_dark_grey));
            AppUtils.expandTouchArea(this.infoIcon.getRootView(), this.infoIcon, 40);
            title.setTypeface(headerBoldTextFont);
            this.dateText.setTypeface(this.textFont);
            this.durationText.setTypeface(this.textFont);
            this.categoryText.setTypeface(this.textFont);
            this.timeText.setTypeface(navTextFont);
            this.amText.setTypeface(navTextFont);
            this.pmText.setTypeface(navTextFont);
            durationTitle.setTypeface(this.textFont);
            categoryTitle.setTypeface(this.textFont);
            this.clipChartText.setTypeface(this.textFont);
            this.editText.setTypeface(this.textFont);
            this.removeText.setTypeface(this.textFont);
            progressBarDownload.setVisibility(View.GONE);
            this.transparentOverlay.setOnClickListener(new ClipFlowHideListener(this));

            this.infoIcon.setOnClickListener(new ClipInfoPopupListener(this));
            SpannableString editString;
            SpannableString removeString;
            ClipDetailsEditSpan editTextClickSpan;

            // The edit and remove texts are underlined, and then a span covering their full length
            // is attached. LinkMovementMethod is what routes taps on the text to those spans.
            AppUtils.underlineText(this.editText);
            AppUtils.underlineText(this.removeText);

            this.shareClipButton.setMinimumWidth(this.buttonRow.getWidth());

            editString = new SpannableString(this.editText.getText());
            editTextClickSpan = new ClipDetailsEditSpan(this);
            editString.setSpan(editTextClickSpan, 0, this.editText.getText()
                    .length(), 33);
            this.editText.setText(editString);
            this.editText.setMovementMethod(LinkMovementMethod.getInstance());

            removeString = new SpannableString(this.removeText.getText());
            ClipFlowRemoveSpan removeTextClickSpan = new ClipFlowRemoveSpan(this);
            removeString.setSpan(removeTextClickSpan, 0, this.removeText.getText()
                    .length(), 33);
            this.removeText.setText(removeString);
            this.removeText.setMovementMethod(LinkMovementMethod.getInstance());
            // The handler is created on the thread running onCreate, the main thread, and is used
            // only for the share methods' delayed alpha restore.
            this.handler = new Handler();
            TimeZone tz = TimeZone.getDefault();
            // The date format gives the full weekday name, a short month and the day of the month.
            this.dateFormat = new SimpleDateFormat("EEEE, MMM d");
            // Both time patterns end in an AM/PM marker, even in 24-hour mode, because setTimeText
            // looks for that marker to split off the suffix.
            if (DateFormat.is24HourFormat(this)) {
                this.timeFormat = new SimpleDateFormat("HH:mm:ss aa");
            } else {
                this.timeFormat = new SimpleDateFormat("h:mm:ss aa");
            }

            this.dateFormat.setTimeZone(tz);
            this.timeFormat.setTimeZone(tz);
        }

        // categoryText is null in landscape, so this block runs only in portrait. It is the same
        // lookup as in updateDetails, but here a JSON error is caught per entry and the loop moves
        // on.
        if (this.categoryText != null) {
            String catID = BaseCameraActivity.currentUser.categoryId;

            for (int i = 0; i < am.extraData.length(); ++i) {
                try {
                    JSONObject o = am.extraData.getJSONObject(i);
                    if (o.getString("id").equalsIgnoreCase(catID)) {
                        this.categoryText.setText(o.getString("name"));
                        break;
                    }

                    this.categoryText.setText(AppUtils.getLocalizedString(this, R.string.none));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

        // Touches on the clip area go to ClipTouchListener.
        this.clipContainer.setOnTouchListener(new ClipTouchListener(this));
        // Applies the current orientation's layout and fills in details and controls for the first
        // cell.
        this.onConfigurationChanged(this.getResources().getConfiguration());
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed is cleared before stopping, so a task finishing from now on shows no chooser or
        // dialog. stopPlayback releases the video and sends the open view timer.
        this.resumed = false;
        this.stopPlayback(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation stops playback; the user restarts it with the play button.
        if (this.videoView.isPlaying()) {
            this.stopPlayback(false);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        View v;
        ViewGroup parent;
        RelativeLayout relLayout;
        RelativeLayout.LayoutParams params;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v = this.findViewById(R.id.eventFrameRoot);
            parent = (ViewGroup) v.getParent();
            // The frame is detached from its current parent first, because addView throws if the
            // view already has a parent.
            if (parent != null) {
                parent.removeView(v);
            }

            ((FrameLayout) this.findViewById(android.R.id.content)).addView(v);
            relLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout);
            params = (RelativeLayout.LayoutParams) relLayout.getLayoutParams();
            params.width = -1;
            params.height = -1;
            relLayout.setLayoutParams(params);
            if (this.thumbnailView != null) {
                this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            this.eventDetailsBar.setVisibility(View.INVISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = this.findViewById(R.id.eventFrameRoot);
            parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }

            relLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout);
            relLayout.addView(v);
            params = (RelativeLayout.LayoutParams) relLayout.getLayoutParams();
            // In portrait the frame goes back into relativeLayout, sized to the screen width with
            // a height of the width divided by 1.3333334, about three quarters of it. A 1000-pixel
            // width gives a height of about 750.
            params.width = width;
            params.height = (int) ((float) width / 1.3333334F);
            relLayout.setLayoutParams(params);
            // CENTER_CROP fills the portrait box, while landscape uses FIT_CENTER to show the
            // whole image.
            if (this.thumbnailView != null) {
                this.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            this.eventDetailsBar.setVisibility(View.GONE);
        }

        // Details and controls are refreshed after every layout change. Exceptions from
        // bindControls are dropped.
        this.updateDetails();

        try {
            this.bindControls();
        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("clip_details_back_b");
    }

    /**
     * The replay flag goes to PlayIconUpdater, which runs on the UI thread; runOnUiThread runs it
     * right away if already on that thread. Clearing the URI and stopping may throw when nothing
     * is loaded, and that is dropped. Then the open view timer, if any, gets a cancel lap and is
     * sent.
     */
    public final void stopPlayback(boolean replay) {
        runOnUiThread(new PlayIconUpdater(this, replay));

        try {
            this.videoView.setVideoURI(null);
            this.videoView.stopPlayback();
        } catch (Exception e) {
            e.toString();
        }

        this.playing = false;
        if (this.viewTracker != null) {
            this.viewTracker.lap("cancel");
            this.viewTracker.send();
            this.viewTracker = null;
        }

    }

    /**
     * Without the permission it asks for it with request code 2, and onRequestPermissionsResult
     * then starts the download. Below API level M nothing happens in that case. With the
     * permission it starts a download only if no download or share is running.
     */
    public void downloadVideo(View view) {
        if (!AppUtils.hasPermissions(this, this.permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(this, this.permissions, 2);
            }

        } else {
            if (!this.downloading && !this.sharingVideo && !this.sharingLink) {
                AnalyticsLogger.logButtonClick("clip_details_download_b");
                DownloadClipTask task = new DownloadClipTask(false);
                task.execute();
            }
        }
    }

    /**
     * Opens ActivityPublicClipCreation for the current clip with request code 1, passing the
     * clip's fields and a still image URL built from its clipId. The result comes back through
     * case 1 of onActivityResult.
     */
    public void makePublicClip(View view) {
        AnalyticsLogger.logButtonClick("clip_details_submit_clip_b");
        String serverUrl = BaseCameraActivity.currentDevice.serverAddress;
        String deviceId = BaseCameraActivity.currentDevice.deviceId;
        String clipId = BaseCameraActivity.currentUser.clipId;
        long startTime = BaseCameraActivity.currentUser.startTime;
        long endTime = BaseCameraActivity.currentUser.endTime;
        int public1 = BaseCameraActivity.currentUser.allowPelvilor;
        int shared = BaseCameraActivity.currentUser.shared;
        String title = BaseCameraActivity.currentUser.title;
        String description = BaseCameraActivity.currentUser.description;
        String categoryId = BaseCameraActivity.currentUser.categoryId;
        int favourite = BaseCameraActivity.currentUser.favourite;
        String imageUrl = "https://clipcdn.example/clips/" + BaseCameraActivity.currentUser.clipId + "/splash.jpg";
        Intent createPublicClipIntent = new Intent(this, ActivityPublicClipCreation.class);
        createPublicClipIntent.putExtra("uid", deviceId);
        createPublicClipIntent.putExtra("logger", serverUrl);
        createPublicClipIntent.putExtra("clipId", clipId);
        createPublicClipIntent.putExtra("startt", startTime);
        createPublicClipIntent.putExtra("endt", endTime);
        createPublicClipIntent.putExtra("stillUrl", imageUrl);
        createPublicClipIntent.putExtra("allowPelvilor", public1);
        createPublicClipIntent.putExtra("shared", shared);
        createPublicClipIntent.putExtra("title", title);
        createPublicClipIntent.putExtra("description", description);
        createPublicClipIntent.putExtra("categoryId", categoryId);
        createPublicClipIntent.putExtra("favourite", favourite);
        // clipCreated is always false from this screen.
        createPublicClipIntent.putExtra("clipCreated", false);
        this.startActivityForResult(createPublicClipIntent, 1);
        this.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

    /**
     * Gets the previously created intent and gets the return result (category).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            // This is the result of ActivityPublicClipCreation, started by makePublicClip.
            // allowPelvilor falls back to 1 when the extra is missing. After a result the share
            // button hides and the chart, edit and remove links appear.
            case 1: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // The same first-match-or-"none" lookup as in updateDetails, but driven by the
                // returned category id.
                String inputCategoryId = result.getStringExtra("categoryId");
                for (int i = 0; i < AccountManager.instance.extraData.length(); ++i) {
                    try {
                        JSONObject jsonObject = AccountManager.instance.extraData.getJSONObject(i);
                        if (jsonObject.getString("id").equalsIgnoreCase(inputCategoryId)) {
                            categoryText.setText(jsonObject.getString("name"));
                            break;
                        }

                        categoryText.setText(AppUtils.getLocalizedString(this, R.string.none));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                // currentUser is updated in place, so later details refreshes and edits see the
                // new values.
                BaseCameraActivity.currentUser.categoryId = inputCategoryId;
                BaseCameraActivity.currentUser.allowPelvilor = result.getIntExtra("allowPelvilor", 1);
                BaseCameraActivity.currentUser.description = result.getStringExtra("description");
                BaseCameraActivity.currentUser.title = result.getStringExtra("title");
                shareClipButton.setVisibility(View.GONE);
                clipChartText.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.VISIBLE);
                return;
            }
            // Code 3 is the picture-share chooser opened by SharePictureTask. The URI permission
            // granted before sharing is revoked here.
            case 3: {
                try {
                    Uri uri = (Uri) result.getExtras().get("android.intent.extra.STREAM");
                    AppUtils.revokeUriPermissions(uri);
                } catch (Exception e1) {
                    // no shared stream came back, nothing to revoke
                }
                return;
            }
            // Code 2 is the video-share chooser opened by DownloadClipTask in share mode.
            case 2: {
                try {
                    Uri uri = (Uri) result.getExtras().get("android.intent.extra.STREAM");
                    AppUtils.revokeUriPermissions(uri);
                } catch (Exception e1) {
                    // no shared stream came back, nothing to revoke
                }
                return;
            }
            // Code 4 comes from shareLink, which grants no URI, so there is nothing to do.
            default: {
                return;
            }
        }
    }

    /**
     * shareVideoText comes from the popup, so this needs showShareOptions to have run. The label
     * dims to half alpha as tap feedback. Without the permission it asks with request code 0, and
     * case 0 of onRequestPermissionsResult continues the share. If a job is already running, the
     * alpha is restored after 200 ms.
     */
    public void shareVideo(View view) {
        this.shareVideoText.setAlpha(0.5F);
        if (!AppUtils.hasPermissions(this, this.permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(this, this.permissions, 0);
            }

        } else {
            if (!this.downloading && !this.sharingVideo && !this.sharingLink) {
                AnalyticsLogger.logButtonClick("clip_details_share_video_b");
                this.shareVideoText
                        .setText(AppUtils
                                .getLocalizedString(this, R.string.preparing_file));
                this.shareVideoText.setAlpha(1.0F);
                // True selects share mode: the file goes to the private share folder and a chooser
                // opens when it arrives.
                DownloadClipTask task = new DownloadClipTask(true);
                task.execute();
            } else if (this.handler != null) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        shareVideoText.setAlpha(1.0F);
                    }
                }, 200L);
            }

        }
    }

    /**
     * Same pattern as shareVideo, with request code 1. The picture task claims the downloading
     * flag, so it blocks and is blocked by a download.
     */
    public void sharePicture(View view) {
        this.sharePictureText.setAlpha(0.5F);
        if (!AppUtils.hasPermissions(this, this.permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(this, this.permissions, 1);
            }

        } else {
            if (!this.downloading && !this.sharingVideo && !this.sharingLink) {
                AnalyticsLogger.logButtonClick("clip_details_share_picture_b");
                SharePictureTask task = new SharePictureTask();
                task.execute();
            } else if (this.handler != null) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        sharePictureText.setAlpha(1.0F);
                    }
                }, 200L);
            }

        }
    }

    /**
     * No storage permission is needed, because nothing is downloaded. The link is built from
     * CacheOffsets.clipsDomain and the clipId.
     */
    public void shareLink(View view) {
        this.shareLinkText.setAlpha(0.5F);
        if (!this.downloading && !this.sharingVideo && !this.sharingLink) {
            AnalyticsLogger.logButtonClick("clip_details_share_link_b");
            // sharingLink is raised only while this method runs, since the chooser is started
            // synchronously and the flag is cleared right after. It blocks nothing once the method
            // returns.
            this.sharingLink = true;
            String url = "http://" + CacheOffsets.clipsDomain + "/" + BaseCameraActivity.currentUser.clipId;
            final Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(url));
            intent.putExtra("android.intent.extra.SUBJECT", AppUtils
                    .getLocalizedString(this, R.string.pelvilor_clip_link));
            intent.setType("text/html");
            if (this.sharePopup != null) {
                this.sharePopup.dismiss();
            }

            if (this.transparentOverlay.getVisibility() == View.VISIBLE) {
                this.transparentOverlay.setVisibility(View.GONE);
            }

            // Request code 4 falls to the default case of onActivityResult.
            this.startActivityForResult(Intent.createChooser(intent, this
                    .getString(R.string.share)), 4);
            this.sharingLink = false;
        } else if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    shareLinkText.setAlpha(1.0F);
                }
            }, 200L);
        }

    }

    /**
     * Builds a new share bubble each time and assigns the three share labels that the share
     * methods and DownloadClipTask's constructor use. The popup's y position is the tapped view's
     * screen y minus six times the share row's height: a view at y 1400 with a 50-pixel row puts
     * it at 1100.
     */
    public void showShareOptions(View view) {
        AnalyticsLogger.logButtonClick("clip_details_share_b");
        LayoutInflater inflater = LayoutInflater.from(this);
        this.shareBubble = (BubbleLayout) inflater
                .inflate(R.layout.custom_sharing_popup, (ViewGroup) null);
        this.shareLinkText = (TextView) this.shareBubble
                .findViewById(R.id.shareLinkText);
        this.sharePictureText = (TextView) this.shareBubble
                .findViewById(R.id.sharePictureText);
        this.shareVideoText = (TextView) this.shareBubble
                .findViewById(R.id.shareVideoText);
        this.shareLinkText.setTypeface(this.textFont);
        this.sharePictureText.setTypeface(this.textFont);
        this.shareVideoText.setTypeface(this.textFont);
        ProgressBar progressBar = (ProgressBar) this.shareBubble
                .findViewById(R.id.shareVideoProgressBar);
        this.shareLayout = (LinearLayout) this.findViewById(R.id.share);
        ImageView mp4Image = (ImageView) this.shareBubble
                .findViewById(R.id.mp4File);
        this.sharePopup = BubblePopupHelper.create(this, this.shareBubble);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        this.shareBubble.setArrowDirection(com.daasuu.bl.ArrowDirection.BOTTOM);
        int popupHeight = this.shareLayout.getHeight();
        this.sharePopup.showAtLocation(view, 0, location[0], location[1] - popupHeight * 6);
        int toolTipX = location[0];
        int toolTipY = location[1];
        int checkY = location[1];
        // If a video share is already in progress, the new bubble shows a spinner and the
        // preparing text in place of the mp4 icon.
        if (!this.sharingVideo) {
            progressBar.setVisibility(View.GONE);
            mp4Image.setVisibility(View.VISIBLE);
        } else {
            this.shareVideoText
                    .setText(AppUtils.getLocalizedString(this, R.string.preparing_file));
            progressBar.setVisibility(View.VISIBLE);
            mp4Image.setVisibility(View.GONE);
        }

        // The overlay is shown behind the popup; the overlay's click listener is
        // ClipFlowHideListener.
        this.transparentOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the AM or PM marker and shows the time without its suffix.
     */
    public final void setTimeText(String timeDate) {
        char[] eventTime = new char[timeDate.length()];
        char[] dateDelimiterText;
        // With no marker found, the delimiter stays at the last index, so the last character is
        // dropped.
        int timeDelimiter = timeDate.length() - 1;

        int i;
        // A character matching 97 or 65 colours the two labels one way, and a match on 112 or 80
        // the other way. Each match moves the delimiter to its index, so the last match wins. The
        // labels and timeText exist only in portrait.
        for (i = 0; i < timeDate.length(); ++i) {
            if (timeDate.charAt(i) == 97 || timeDate.charAt(i) == 65) {
                this.pmText.setTextColor(Color.parseColor("#F0EFEF"));
                this.amText.setTextColor(Color.parseColor("#424143"));
                timeDelimiter = i;
            }

            if (timeDate.charAt(i) == 112 || timeDate.charAt(i) == 80) {
                this.amText.setTextColor(Color.parseColor("#F0EFEF"));
                this.pmText.setTextColor(Color.parseColor("#424143"));
                timeDelimiter = i;
            }

            eventTime[i] = timeDate.charAt(i);
        }

        // Keeps the characters before the delimiter. For a 10-character string whose marker letter
        // is at index 8, the first 8 characters are kept, including the space before the marker.
        dateDelimiterText = Arrays.copyOfRange(eventTime, 0, timeDelimiter);
        this.timeText.setText(String.valueOf(dateDelimiterText));
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed lets tasks that finish from now on show their chooser or dialog again.
        this.resumed = true;
        AnalyticsLogger.logPageView("clip_dtls_v");
        AppUtils.dispatchLogEntry("event_screen_opened", this
                .getEventTracker(), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each request code resumes the action that asked: 0 is video share, 1 is picture share
        // and 2 is download. A grantResults[0] of 0 is PERMISSION_GRANTED.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    if (!this.downloading && !this.sharingVideo && !this.sharingLink) {
                        AnalyticsLogger.logButtonClick("clip_details_share_video_b");
                        this.shareVideoText
                                .setText(AppUtils
                                        .getLocalizedString(this, R.string.preparing_file));
                        this.shareVideoText.setAlpha(1.0F);
                        DownloadClipTask task = new DownloadClipTask(true);
                        task.execute();
                    }
                } else {
                    // On denial the share popup and overlay are closed before the explanation
                    // dialog. sharePopup is not checked for null here, unlike in the share paths.
                    this.sharePopup.dismiss();
                    this.transparentOverlay.setVisibility(View.GONE);
                    this.showDialog(AppUtils
                            .getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text), AppUtils
                            .getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text), 0);
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    AnalyticsLogger.logButtonClick("clip_details_share_picture_b");
                    // The picture label stays dimmed while the task runs; unlike case 0, nothing
                    // here restores it.
                    this.sharePictureText.setAlpha(0.5F);
                    SharePictureTask task = new SharePictureTask();
                    task.execute();
                } else {
                    this.sharePopup.dismiss();
                    this.transparentOverlay.setVisibility(View.GONE);
                    this.showDialog(AppUtils
                            .getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text), AppUtils
                            .getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text), 0);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    AnalyticsLogger.logButtonClick("event_dtls_download_b");
                    DownloadClipTask task = new DownloadClipTask(false);
                    task.execute();
                } else if (!this.shouldShowRequestPermissionRationale(this.permissions[0])) {
                    this.showDialog(AppUtils
                                    .getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text),
                            AppUtils
                                    .getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text),
                            0);
                }
        }

    }

    /**
     * Shares the clip's still image: onPreExecute claims the downloading flag and starts a share
     * timer, doInBackground saves the image, and onPostExecute opens a chooser with request code
     * 3.
     */
    public class SharePictureTask extends AsyncTask<String, Void, String> {
        public File imgFile;
        public String clipId;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ActivityPublicClipFlow.this.downloading = true;
            if (ActivityPublicClipFlow.this.shareTracker == null) {
                ActivityPublicClipFlow.this.shareTracker = new EventTimer(ActivityPublicClipFlow.this);
                ActivityPublicClipFlow.this.shareTracker.init("share_clip");
                ActivityPublicClipFlow.this.shareTracker.timeOffset = 0.0D;
                JSONObject extras = new JSONObject();

                try {
                    extras.put("device", BaseCameraActivity.currentDevice.host);
                    extras.put("clip", BaseCameraActivity.currentUser.clipId);
                    extras.put("type", "picture");
                } catch (JSONException e) {
                }

                ActivityPublicClipFlow.this.shareTracker.extras = extras;
                ActivityPublicClipFlow.this.shareTracker.start();
            }

        }

        @Override
        public String doInBackground(String... params) {
            try {
                // The clipId is read on the background thread when the task runs, not when it was
                // created.
                this.clipId = BaseCameraActivity.currentUser.clipId;
                // The image is saved into the app's external cache directory as SharedClip plus
                // the clipId with a png extension. Exceptions are dropped, leaving imgFile null.
                this.imgFile = ApiClient.downloadFile("https://clipcdn.example/clips/" + this.clipId + "/splash.jpg", ActivityPublicClipFlow.this
                        .getApplicationContext().getExternalCacheDir() + "/SharedClip" + this.clipId + ".png");
            } catch (Exception e) {
                e.toString();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // A failed download leaves imgFile null or empty. The flag is released, and the share timer
            // stays open for the next attempt.
            if (this.imgFile == null || this.imgFile.length() == 0) {
                ActivityPublicClipFlow.this.downloading = false;
                return;
            }

            // The FileProvider authority is the package name plus ".fileprovider" and has to match
            // a provider declared in the manifest, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(ActivityPublicClipFlow.this,
                    ActivityPublicClipFlow.this.getApplicationContext().getPackageName() + ".fileprovider", this.imgFile);
            uri.toString();

            Intent shareIntent = new Intent("android.intent.action.SEND");
            // Read access is granted for the chooser, and case 3 of onActivityResult revokes it.
            AppUtils.grantUriPermissionsForIntent(uri, shareIntent);
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.putExtra("android.intent.extra.SUBJECT",
                    ActivityPublicClipFlow.this.getString(R.string.pelvilor_picture));
            shareIntent.setType("image/png");
            if (ActivityPublicClipFlow.this.sharePopup != null) {
                ActivityPublicClipFlow.this.sharePopup.dismiss();
            }

            if (ActivityPublicClipFlow.this.transparentOverlay.getVisibility() == View.VISIBLE) {
                ActivityPublicClipFlow.this.transparentOverlay.setVisibility(View.GONE);
            }

            ActivityPublicClipFlow.this.startActivityForResult(Intent.createChooser(shareIntent, ActivityPublicClipFlow.this
                    .getString(R.string.share)), 3);
            // The busy flag is released only after the chooser has been started.
            ActivityPublicClipFlow.this.downloading = false;
            if (ActivityPublicClipFlow.this.shareTracker != null) {
                ActivityPublicClipFlow.this.shareTracker.lap("downloaded");
                ActivityPublicClipFlow.this.shareTracker.lap("processed");
                ActivityPublicClipFlow.this.shareTracker.lap("completed");
                // The three laps are recorded back to back, and then the timer is marked started,
                // sent and cleared.
                ActivityPublicClipFlow.this.shareTracker.started = true;
                ActivityPublicClipFlow.this.shareTracker.send();
                ActivityPublicClipFlow.this.shareTracker = null;
            }

        }
    }

    public class EditClipTask extends AsyncTask<String, Void, String> {
        public String clipId;
        public String title;
        public String description;
        public String categoryId;
        public int favourite;
        public long startTime;
        public long endTime;
        public int duration;

        /**
         * The constructor runs on the caller's thread and removes the clip from the device's
         * stream list right away, before any request is sent and whatever the server replies.
         */
        public EditClipTask(CameraStream clip) {
            this.clipId = clip.clipId;
            this.title = clip.title;
            this.description = clip.description;
            this.categoryId = clip.categoryId;
            this.favourite = clip.favourite;
            this.startTime = clip.startTime;
            this.endTime = clip.endTime;
            // Duration is the millisecond difference narrowed to int: a clip from 1000 to 13500
            // gives 12500.
            this.duration = (int) (this.endTime - this.startTime);
            BaseCameraActivity.currentDevice.streams.remove(clip);
        }

        @Override
        public String doInBackground(String... params) {
            String serverUrl = BaseCameraActivity.currentDevice.serverAddress;
            String deviceId = BaseCameraActivity.currentDevice.deviceId;
            AccountManager am = AccountManager.instance;
            String token = am.authToken;

            String encodedTitle;
            String encodedDesc;

            try {
                // Only title and description are URL-encoded; the other values go into the query
                // as they are. An encoding error returns null without sending anything.
                encodedTitle = URLEncoder.encode(this.title, "UTF-8");
                encodedDesc = URLEncoder.encode(this.description, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            // This builds a GET query that always sends shared=0 and the allow flag as 0. The
            // token goes both in the query and in the x-token header.
            String cleanUrl = serverUrl + "/editclip?"
                    + "uid=" + deviceId + "&"
                    + "id=" + this.clipId + "&"
                    + "title=" + encodedTitle + "&"
                    + "description=" + encodedDesc + "&"
                    + "categoryid=" + this.categoryId + "&"
                    + "shared=" + 0 + "&"
                    + "allowmanything=" + 0 + "&"
                    + "user_favourite=" + this.favourite + "&"
                    + "startt=" + this.startTime + "&"
                    + "endt=" + this.endTime + "&"
                    + "duration=" + this.duration + "&"
                    + "token=" + token;

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-token", am.authToken);
            // The response is ignored, and the task has no result.
            ApiClient.requestJsonWithHeaders(cleanUrl, null, "GET", null, headers);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the clip's mp4 in one of two modes. Share mode uses sharingVideo, the private share
     * folder and a chooser with request code 2. Download mode uses downloading, the public camera
     * folder and a completion dialog.
     */
    public class DownloadClipTask extends AsyncTask<String, Void, String> {
        public File clipFile;
        public String downloadUrl;
        public boolean isShareVideo;
        public ProgressBar shareProgressBar;
        public ProgressBar downloadProgressBar;
        public ImageView shareMp4Icon;
        public Intent shareIntent;
        public LinearLayout downloadLayout;
        public String shareSubject;
        /**
         * Starts true and is cleared by an exception or an empty file in doInBackground;
         * onPostExecute branches on it.
         */
        public boolean succeeded;

        public DownloadClipTask(boolean isShareVideo) {
            this.shareIntent = new Intent("android.intent.action.SEND");
            this.shareSubject = ActivityPublicClipFlow.this.getString(R.string.pelvilor_video);
            this.downloadProgressBar = (ProgressBar) ActivityPublicClipFlow.this
                    .findViewById(R.id.downloadProgressBar);
            this.downloadLayout = (LinearLayout) ActivityPublicClipFlow.this
                    .findViewById(R.id.download);
            this.succeeded = true;
            this.isShareVideo = isShareVideo;
            // The bubble's views are captured only if showShareOptions has built a bubble. Share
            // mode uses them in onPreExecute and onPostExecute, so it needs the bubble to exist.
            if (ActivityPublicClipFlow.this.shareBubble != null) {
                this.shareProgressBar = (ProgressBar) ActivityPublicClipFlow.this.shareBubble
                        .findViewById(R.id.shareVideoProgressBar);
                this.shareMp4Icon = (ImageView) ActivityPublicClipFlow.this.shareBubble
                        .findViewById(R.id.mp4File);
            }

        }

        /**
         * Runs on the UI thread before the download. It raises the busy flag for the mode and
         * starts that mode's timer if none is open.
         */
        @Override
        public void onPreExecute() {
            if (this.isShareVideo) {
                ActivityPublicClipFlow.this.sharingVideo = true;
                if (ActivityPublicClipFlow.this.shareTracker == null) {
                    ActivityPublicClipFlow.this.shareTracker = new EventTimer(ActivityPublicClipFlow.this);
                    ActivityPublicClipFlow.this.shareTracker.init("share_clip");
                    ActivityPublicClipFlow.this.shareTracker.timeOffset = 0.0D;
                    JSONObject extras = new JSONObject();

                    try {
                        extras.put("device", BaseCameraActivity.currentDevice.host);
                        extras.put("clip", BaseCameraActivity.currentUser.clipId);
                        extras.put("type", "video");
                    } catch (JSONException e) {
                    }

                    ActivityPublicClipFlow.this.shareTracker.extras = extras;
                    ActivityPublicClipFlow.this.shareTracker.start();
                }
            } else {
                ActivityPublicClipFlow.this.downloading = true;
                if (ActivityPublicClipFlow.this.downloadTracker == null) {
                    ActivityPublicClipFlow.this.downloadTracker = new EventTimer(ActivityPublicClipFlow.this);
                    ActivityPublicClipFlow.this.downloadTracker.init("download_clip");
                    ActivityPublicClipFlow.this.downloadTracker.timeOffset = 0.0D;
                    JSONObject extras = new JSONObject();

                    try {
                        extras.put("device", BaseCameraActivity.currentDevice.host);
                        extras.put("clip", BaseCameraActivity.currentUser.clipId);
                    } catch (JSONException e) {
                    }

                    ActivityPublicClipFlow.this.downloadTracker.extras = extras;
                    ActivityPublicClipFlow.this.downloadTracker.start();
                }
            }

            // Share mode swaps the bubble's mp4 icon for a spinner; download mode swaps the
            // download row for its progress bar.
            if (this.isShareVideo) {
                this.shareMp4Icon.setVisibility(View.GONE);
                this.shareProgressBar.setVisibility(View.VISIBLE);
            } else {
                this.downloadProgressBar.setVisibility(View.VISIBLE);
                this.downloadLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public String doInBackground(String... strings) {
            try {
                this.shareIntent.setType("video/mp4");
                String clipId = BaseCameraActivity.currentUser.clipId;
                this.downloadUrl = "https://clipcdn.example/clips/" + clipId + "/clip.mp4";
                // In share mode this empties the share folder, removing any earlier shared clip,
                // before the new path is returned.
                this.clipFile = ActivityPublicClipFlow.createClipFile(ActivityPublicClipFlow.this, clipId + ".mp4", this.isShareVideo);
                this.clipFile = ApiClient.downloadFile(this.downloadUrl, this.clipFile.getPath());
                // A file of zero length counts as a failure, but the media scan below is still
                // requested.
                if (this.clipFile.length() == 0) this.succeeded = false;
                // let the media scanner pick up the new file
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(this.clipFile));
                ActivityPublicClipFlow.this.sendBroadcast(scanIntent);
            } catch (Exception e) {
                this.succeeded = false;
                e.toString();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread with the outcome.
            if (this.succeeded) {
                if (this.isShareVideo) {
                    Uri uri = FileProvider.getUriForFile(ActivityPublicClipFlow.this,
                            ActivityPublicClipFlow.this.getApplicationContext().getPackageName() + ".fileprovider", this.clipFile);
                    AppUtils.grantUriPermissionsForIntent(uri, this.shareIntent);
                    this.shareIntent.putExtra("android.intent.extra.STREAM", uri);
                    this.shareIntent.putExtra("android.intent.extra.SUBJECT", this.shareSubject);
                    // The share is prepared whether or not the screen is resumed, but the chooser
                    // and UI changes happen only when it is resumed. The timer is sent in either
                    // case.
                    if (ActivityPublicClipFlow.this.resumed) {
                        this.shareProgressBar.setVisibility(View.GONE);
                        this.shareMp4Icon.setVisibility(View.VISIBLE);
                        ActivityPublicClipFlow.this.shareVideoText.setText(AppUtils
                                .getLocalizedString(ActivityPublicClipFlow.this, R.string.share));
                        if (ActivityPublicClipFlow.this.sharePopup != null) {
                            ActivityPublicClipFlow.this.sharePopup.dismiss();
                        }

                        if (ActivityPublicClipFlow.this.transparentOverlay.getVisibility() == View.VISIBLE) {
                            ActivityPublicClipFlow.this.transparentOverlay.setVisibility(View.GONE);
                        }

                        Intent chooser = Intent.createChooser(this.shareIntent, ActivityPublicClipFlow.this
                                .getString(R.string.share));
                        ActivityPublicClipFlow.this.startActivityForResult(chooser, 2);
                    }

                    if (ActivityPublicClipFlow.this.shareTracker != null) {
                        ActivityPublicClipFlow.this.shareTracker.lap("downloaded");
                        ActivityPublicClipFlow.this.shareTracker.lap("processed");
                        ActivityPublicClipFlow.this.shareTracker.lap("completed");
                        ActivityPublicClipFlow.this.shareTracker.started = true;
                        ActivityPublicClipFlow.this.shareTracker.send();
                        ActivityPublicClipFlow.this.shareTracker = null;
                    }
                } else {
                    this.downloadProgressBar.setVisibility(View.GONE);
                    this.downloadLayout.setVisibility(View.VISIBLE);
                    // The download row is restored either way; the saved dialog appears only while
                    // resumed.
                    if (ActivityPublicClipFlow.this.resumed) {
                        ActivityPublicClipFlow.this.showDialog(ActivityPublicClipFlow.this.getString(R.string.download_completed),
                                ActivityPublicClipFlow.this.getString(R.string.saved_to_gallery_text),
                                4);
                    }

                    if (ActivityPublicClipFlow.this.downloadTracker != null) {
                        ActivityPublicClipFlow.this.downloadTracker.lap("downloaded");
                        ActivityPublicClipFlow.this.downloadTracker.lap("processed");
                        ActivityPublicClipFlow.this.downloadTracker.lap("completed");
                        ActivityPublicClipFlow.this.downloadTracker.started = true;
                        ActivityPublicClipFlow.this.downloadTracker.send();
                        ActivityPublicClipFlow.this.downloadTracker = null;
                    }
                }
            } else {
                // On failure in either mode the download row is restored and no timer is sent, so
                // an open timer carries over to the next attempt.
                this.downloadProgressBar.setVisibility(View.GONE);
                this.downloadLayout.setVisibility(View.VISIBLE);
            }

            // The mode's busy flag is released last, whatever the outcome.
            if (this.isShareVideo) {
                ActivityPublicClipFlow.this.sharingVideo = false;
            } else {
                ActivityPublicClipFlow.this.downloading = false;
            }

        }
    }
}
