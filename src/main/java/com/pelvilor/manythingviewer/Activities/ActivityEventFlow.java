/*
 * Shows one recorded camera event: it builds a media cell with a thumbnail, a video view and play,
 * pause and replay controls, and fills date, time, duration and score labels from currentChannel.
 * Playback starts a local HTTP server on a free port and points the player at that server's
 * playlist. onCreate binds views for the current orientation and runs refreshEventDetails, which
 * installs the playback listeners and may fetch analytics labels; onConfigurationChanged moves the
 * event frame between layouts. Share, download and picture actions run as AsyncTasks behind busy
 * flags, with storage permission requests answered through onRequestPermissionsResult.
 * swipeToEvent stops playback, moves currentChannel to a neighbouring event and slides a new cell
 * in, while SlideAnimationListener removes the old one.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraStream;
import app.account.DeviceInfo;
import app.account.EventTimer;
import app.account.HighResLoader;
import app.account.ImageLoaderHolder;
import app.account.ImageSizeListener;
import app.account.PopupDialogFragment;
import app.account.SessionStore;
import app.account.ShareCounter;
import app.account.SocketAcceptTask;

import app.ui.BaseCameraActivity;
import app.ui.CacheHost;
import app.ui.EventDetailsEditSpan;
import app.ui.EventFlowCompletionListener;
import app.ui.EventFlowErrorListener;
import app.ui.EventFlowPlaybackStateUpdater;
import app.ui.EventFlowPreparedListener;
import app.ui.EventInfoPopupListener;
import app.ui.ImageLoadListener;

import app.player.VideoPlayerControl;
import app.player.VideoSurfaceView;
import app.poll.HeaderView;
import app.poll.PlaybackProgressController;
import app.poll.VideoCacheServer;
import app.ptz.PtzStartClickListener;
import app.britetor.AnalyticsResult;
import app.britetor.BritetorHelper;
import app.util.AppUtils;
import app.device.control.EventRelay;
import app.cache.events.FunctionSwitch;

import zoompan.FlowHost;
import zoompan.ZoomPanListener;

import app.session.AccountInfo;
import app.service.ServiceLocator;
import app.config.CacheOffsets;
import com.daasuu.bl.ArrowDirection;
import org.apache.commons.io.FileUtils;
import app.permissions.PermissionRequester;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.RequestObservables;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Classes.mediaplayer.VideoPlayerWrapper;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEventFlow extends ActivityPelvilorActivity implements FlowHost
{
    public static final int debugTag = 0;

    /**
     * Busy flags for the three file actions. shareVideo, sharePicture, downloadVideo and the video
     * permission callback start a task only when all three are false. ShareDownloadTask sets
     * videoShareBusy for a video share and pictureShareBusy for a download, SharePictureTask sets
     * pictureShareBusy, and each task clears the flag it set in onPostExecute.
     */
    public boolean pictureShareBusy = false;
    public boolean videoShareBusy = false;
    public boolean downloadBusy = false;

    /**
     * True from the end of onCreate and from onResume until onPause. ShareDownloadTask checks it
     * so that its chooser and its completion dialog appear only while this screen is shown.
     */
    public boolean visible = false;

    /**
     * Both formats are built in onCreate. timeFormat picks a 24-hour or a 12-hour pattern, but
     * both patterns keep the am/pm marker, which refreshEventDetails cuts off.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public ZoomPanListener zoomTouchListener;
    public RelativeLayout contentLayout;
    public RelativeLayout mainLayout;

    public ImageView eventTypeImage;

    public ProgressBar progressBar;
    public TextView dateText;
    public TextView durationText;
    public TextView timeText;
    public TextView amText;
    public TextView pmText;
    public TextView scoreText;

    public BubbleLayout shareBubble;
    public LinearLayout shareLayout;
    public PopupWindow sharePopup;
    public TextView sharePictureText;
    public TextView shareVideoText;

    public RelativeLayout eventDetailsBar = null;

    public RelativeLayout actionLayout;
    public LinearLayout shareClipButton;

    public LinearLayout upgradeButton;

    /**
     * Analytics results per event, keyed by the current channel. refreshEventDetails inserts an
     * empty set before it sends its request, so a later refresh of the same event takes the cached
     * branch and does not request again.
     */
    public Map<DeviceInfo, Set<AnalyticsResult>> eventViewsByAlert = new HashMap<>();
    public LinearLayout britetorLabelLayout;

    /*** Share functions ***/
    public String[] storagePermissions;

    public long lastStartTime = 0;

    public VideoPlayerControl videoView;

    /*** PLAYBACK CONTROLS***/
    public PlaybackProgressController seekBarController;

    public ImageView playButton;
    public ImageView pauseButton;

    /**
     * Created only in the portrait branch of onCreate. sharePicture and shareVideo check it for
     * null before posting their delayed alpha reset.
     */
    public Handler handler;

    /**
     * Set by the pause button and cleared by the resume path or by a new cell. When it is true the
     * play button resumes the existing player; when it is false the play button starts a new local
     * server and stream.
     */
    public boolean paused = false;
    /**
     * Set when swipeToEvent begins an animated switch and cleared by SlideRemoveRunnable after the
     * outgoing cell is removed, so a swipe that arrives mid-animation is ignored.
     */
    public boolean swipeInProgress = false;

    public ImageView thumbnailImage;
    /**
     * Wraps the header's right icon. It is only created in portrait, and loadAlertThumbnail does
     * nothing while it is null.
     */
    public HighResLoader thumbnailHolder;

    /*** HTTP ***/
    public VideoCacheServer httpServer;

    /*** FONTS */
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    /***Share Button***/
    public TextView shareText;

    /***Download Button***/
    public TextView downloadText;

    /***Delete Button ***/
    public TextView deleteText;

    /***Share Frame***/
    public FrameLayout shareFrame;

    /***Download Frame***/
    public FrameLayout downloadFrame;

    /*** Delete Frame***/
    public FrameLayout deleteFrame;

    /*** Replay Frame ***/
    public ImageView replayButton;

    public TextView motionScoreText;
    public ImageView infoIcon;

    public TextView highlightsText;
    public TextView upgradeText;

    public TextView onClipChartText;
    public TextView editText;
    public TextView removeText;

    public RelativeLayout transparentOverlay;

    /*** Analytics ***/
    public EventTimer downloadAnalytics;
    public EventTimer shareAnalytics;
    public EventTimer videoAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_flow);
        // Single-entry array; the permission callbacks read index 0 when deciding whether to show
        // the settings dialog.
        storagePermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        AnalyticsLogger.logPageView("event_dtls_v");

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setStatusBarColor2(getResources().getString(R.color.black));
        }

        // Must exist before createMediaCell, which stores the new surface view and its scale
        // limits in this listener.
        zoomTouchListener = new ZoomPanListener(this);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        contentLayout.setOnTouchListener(zoomTouchListener);

        mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            contentLayout.setBackgroundColor(Color.BLACK);
            mainLayout.setBackgroundColor(Color.BLACK);
        }

        // createMediaCell assigns videoView, playButton, thumbnailImage, eventDetailsBar and the
        // seek bar controller. It must therefore run before loadThumbnail and refreshEventDetails,
        // which read those fields.
        contentLayout.addView(createMediaCell());

        loadThumbnail();

        // Style 0 is requested twice, so regularTypeface and mediumTypeface come from the same
        // style.
        regularTypeface = AppUtils.getTypefaceForStyle(0);
        boldTypeface = AppUtils.getTypefaceForStyle(1);
        Typeface mediumTypeface = AppUtils.getTypefaceForStyle(0);
        Typeface regularBoldTypeface = AppUtils.getTypefaceForStyle(2);

        // The details panel, the share, download and delete frames, the am/pm labels and the
        // action buttons are looked up only in this branch. In landscape only the event bar's
        // image and three labels are bound.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            HeaderView headerView = new HeaderView(header, this);
            headerView.setTitleVisibility(View.VISIBLE);
            headerView.setRightIconVisibility(View.VISIBLE);
            headerView.rightIcon.setImageBitmap(null);
            TextView title = headerView.titleEdit;
            title.setText(AppUtils.getLocalizedString(this, R.string.events));
            // The header icon becomes the target for the alert thumbnail that loadAlertThumbnail
            // loads.
            thumbnailHolder = new HighResLoader(headerView.rightIcon);

            transparentOverlay = (RelativeLayout) findViewById(R.id.transparentOverlay);
            // The overlay starts hidden. The share popup and, for trial accounts, the delete
            // dialog show it, and their dismissal paths hide it again.
            transparentOverlay.setVisibility(View.GONE);

            dateText = (TextView) findViewById(R.id.date);
            durationText = (TextView) findViewById(R.id.duration);
            timeText = (TextView) findViewById(R.id.time);
            scoreText = (TextView) findViewById(R.id.score);
            amText = (TextView) findViewById(R.id.am);
            pmText = (TextView) findViewById(R.id.pm);

            shareFrame = (FrameLayout) findViewById(R.id.shareFrame);
            downloadFrame = (FrameLayout) findViewById(R.id.downloadFrame);
            deleteFrame = (FrameLayout) findViewById(R.id.deleteFrame);
            actionLayout = (RelativeLayout) findViewById(R.id.relativeLayout4);
            shareClipButton = (LinearLayout) findViewById(R.id.shareClipButton);

            TextView durationTextLabel = (TextView) findViewById(R.id.durationText);
            TextView motionScoreLabel = (TextView) findViewById(R.id.motionscoreText);

            ((TextView) findViewById(R.id.submitPublicClipText)).setTypeface(boldTypeface);

            ProgressBar downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);

            infoIcon = (ImageView) findViewById(R.id.infoIcon);

            onClipChartText = (TextView) findViewById(R.id.onClipChartText);
            editText = (TextView) findViewById(R.id.editText);
            removeText = (TextView) findViewById(R.id.removeText);

            eventTypeImage = (ImageView) findViewById(R.id.eventTypeImage);
            motionScoreText = (TextView) findViewById(R.id.motionscoreText);
            upgradeText = (TextView) findViewById(R.id.upgradeToCloudRecordingText);
            upgradeButton = (LinearLayout) findViewById(R.id.upgradeButton);

            shareText = (TextView) findViewById(R.id.shareText);
            downloadText = (TextView) findViewById(R.id.downloadText);
            deleteText = (TextView) findViewById(R.id.deleteText);
            britetorLabelLayout = (LinearLayout)findViewById(R.id.britetorLabelLayoutHolder);

            timeText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
            durationText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
            scoreText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));

            AppUtils.expandTouchArea(infoIcon.getRootView(), infoIcon, 40);

            title.setTypeface(regularBoldTypeface);
            dateText.setTypeface(boldTypeface);
            durationText.setTypeface(boldTypeface);
            scoreText.setTypeface(boldTypeface);

            timeText.setTypeface(mediumTypeface);
            amText.setTypeface(mediumTypeface);
            pmText.setTypeface(mediumTypeface);
            onClipChartText.setTypeface(boldTypeface);
            shareText.setTypeface(mediumTypeface);
            downloadText.setTypeface(mediumTypeface);
            deleteText.setTypeface(mediumTypeface);

            durationTextLabel.setTypeface(boldTypeface, Typeface.BOLD);
            motionScoreLabel.setTypeface(boldTypeface, Typeface.BOLD);

            downloadProgressBar.setVisibility(View.GONE);
            shareClipButton.setMinimumWidth(actionLayout.getWidth());

            infoIcon.setOnClickListener(new EventInfoPopupListener(this));

            handler = new Handler();
            // Both formats use the device's current default time zone, not a zone stored with the
            // event.
            TimeZone eventTimezone = TimeZone.getDefault();
            dateFormat = new SimpleDateFormat("EEEE, MMM d");
            // The 24-hour pattern also carries the aa marker. refreshEventDetails strips that
            // marker from the displayed time and uses it only to colour the am and pm labels.
            if(DateFormat.is24HourFormat(this))   {
                timeFormat = new SimpleDateFormat("HH:mm:ss aa");
            } else   {
                timeFormat = new SimpleDateFormat("h:mm:ss aa");
            }
            dateFormat.setTimeZone(eventTimezone);
            timeFormat.setTimeZone(eventTimezone);

            refreshEventDetails();
        }

        else
        {
            // In landscape these fields point at the labels inside the media cell's event bar
            // rather than at the portrait panel.
            eventTypeImage = (ImageView) findViewById(R.id.eventBarRightImage);
            durationText = (TextView) findViewById(R.id.eventLength);
            dateText = (TextView) findViewById(R.id.eventDate);
            scoreText = (TextView) findViewById(R.id.motionScore);

            durationText.setTypeface(boldTypeface);
            scoreText.setTypeface(boldTypeface);
            dateText.setTypeface(mediumTypeface);

            TimeZone eventTimezone = TimeZone.getDefault();
            dateFormat = new SimpleDateFormat("EEEE, MMM d");
            if(DateFormat.is24HourFormat(this))   {
                timeFormat = new SimpleDateFormat("HH:mm:ss aa");
            } else   {
                timeFormat = new SimpleDateFormat("h:mm:ss aa");
            }
            dateFormat.setTimeZone(eventTimezone);
            timeFormat.setTimeZone(eventTimezone);

            refreshEventDetails();
        }

        loadAlertThumbnail();

        startStream("live", null);

        // Calling the handler directly applies the current orientation's layout at startup. It
        // moves eventFrameRoot, sizes the content area and runs refreshEventDetails a second time.
        onConfigurationChanged(getResources().getConfiguration());

        visible = true;
    }

    /**
     * Refills the event labels for the current orientation from currentChannel and reinstalls the
     * playback listeners. When analytics is enabled for the device, it also shows the cached
     * analytics views or starts a one-time request for them. It runs from onCreate, onResume,
     * onConfigurationChanged, swipeToEvent and onActivityResult, so each step must tolerate being
     * repeated.
     */
    public final void refreshEventDetails()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait takes the date and time from accessedAt, while the landscape branch below
            // uses createdAt.
            Date date = new Date(currentChannel.accessedAt);
            Date time = new Date(currentChannel.accessedAt);
            String dateString = dateFormat.format(date);
            String timeString = timeFormat.format(time);

            // With this default, when no a or p letter appears in the formatted time, only the
            // last character is dropped.
            int end = timeString.length() - 1;

            // strip the am/pm marker from the time and highlight the matching label instead
            char newDate[] = new char[timeString.length()];
            // Each a/A or p/P letter found moves end to its index and recolours the labels. For
            // example, "2:05:09 PM" sets end to 8 at the P, so the copy below keeps "2:05:09 "
            // with its trailing space, the pm label gets one colour and the am label the other.
            for (int i = 0; i < timeString.length(); i++) {
                if (timeString.charAt(i) == 'a' || timeString.charAt(i) == 'A') {
                    pmText.setTextColor(Color.parseColor("#F0EFEF"));
                    amText.setTextColor(Color.parseColor("#424143"));
                    end = i;
                }
                if (timeString.charAt(i) == 'p' || timeString.charAt(i) == 'P') {
                    amText.setTextColor(Color.parseColor("#F0EFEF"));
                    pmText.setTextColor(Color.parseColor("#424143"));
                    end = i;
                }
                newDate[i] = timeString.charAt(i);
            }

            // copyOfRange excludes index end, so the marker and everything after it are dropped.
            char temp[] = Arrays.copyOfRange(newDate, 0, end);

            timeText.setText(String.valueOf(temp));

            // instance is now minus one day. A matching year and day of year means the event
            // happened yesterday; this test runs before the today test.
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.DAY_OF_YEAR, -1);
            Calendar givenDate = Calendar.getInstance();
            givenDate.setTime(date);

            if (instance.get(Calendar.YEAR) == givenDate.get(Calendar.YEAR)
                    && instance.get(Calendar.DAY_OF_YEAR) == givenDate.get(Calendar.DAY_OF_YEAR)) {
                dateText.setText(R.string.yesterday);
            } else if (DateUtils.isToday(currentChannel.accessedAt)) {
                dateText.setText(R.string.today);
            }
            else {
                dateText.setText(dateString);
            }

            updateActionButtons();

            // Integer division truncates. For example, createdAt 10000 and modifiedAt 55500 give
            // 45500 ms, which shows as 45s.
            durationText.setText(Long.toString(((currentChannel.modifiedAt - currentChannel.createdAt) / 1000)) + "s");

            AppUtils.updateAlertIcon(eventTypeImage,scoreText,motionScoreText,currentChannel, Color.BLACK);
        }

        else {

            // Landscape shows only the time of createdAt in the cell's event bar. The bar's labels
            // are looked up on every call because swipes replace the cell.
            Date date = new Date(currentChannel.createdAt);
            String timeString = timeFormat.format(date);

            TextView eventTimeText = (TextView)eventDetailsBar.findViewById(R.id.eventDate);
            TextView eventLengthText = (TextView)eventDetailsBar.findViewById(R.id.eventLength);
            TextView eventScoreText = (TextView)eventDetailsBar.findViewById(R.id.motionScore);
            ImageView alertImage = (ImageView)eventDetailsBar.findViewById(R.id.eventBarRightImage);

            eventTimeText.setText(timeString);
            eventLengthText.setText(Long.toString(((currentChannel.modifiedAt - currentChannel.createdAt) / 1000)) + "s");

            AppUtils.updateAlertIcon(alertImage, eventScoreText, motionScoreText, currentChannel, Color.WHITE);
        }

        // A failure while installing the listeners is caught here so that the analytics part below
        // still runs.
        try {
            setupPlaybackControls();
        } catch (Exception e) {
            e.toString();
        }


        // When the settings JSON holds analytics_enabled, its value must equal 1. When settings
        // are null or lack that key, the device's dirty flag decides instead.
        JSONObject settings = currentDevice.settingsJson;
        if(settings != null && settings.has("analytics_enabled")
                ? currentDevice.settingsJson.optInt("analytics_enabled") == 1
                : currentDevice.dirty){

            if(this.britetorLabelLayout != null)
            {
                // Clearing first keeps labels from piling up, since this method runs on every
                // refresh.
                this.britetorLabelLayout.removeAllViews();
            }

            // Cached branch: each stored result is turned into a view by BritetorHelper and
            // appended to the label layout, when that layout exists.
            if(this.eventViewsByAlert.containsKey(currentChannel)){
                Set<AnalyticsResult> britetorResults = eventViewsByAlert.get(currentChannel);

                Iterator it = britetorResults.iterator();
                while (it.hasNext()) {
                    AnalyticsResult result = (AnalyticsResult) it.next();

                    if (this.britetorLabelLayout != null)
                    {
                        View view = BritetorHelper.createAnalyticsView(this, result);
                        this.britetorLabelLayout.addView(view);
                    }
                }
            } else {
                this.eventViewsByAlert.put(currentChannel, new HashSet<>());

                AccountManager acc = AccountManager.instance;
                // The request names the device by its deviceId as uid and the event by
                // currentChannel.fileSize as alertid, and it carries the account token.
                String serviceUrl = String.format("%s/alert/rekog?uid=%s&alertid=%s&token=%s",
                        currentDevice.serverAddress,
                        currentDevice.deviceId,
                        Long.valueOf(currentChannel.fileSize),
                        acc.authToken);
                // The network work runs on the io scheduler. Results are delivered on the main
                // thread to EventRelay with code 11, and errors go to FunctionSwitch.LIST_ACTION.
                Disposable disposable =
                        RequestObservables.request("GET", serviceUrl, null, null, null)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new EventRelay(this, 11),
                                        FunctionSwitch.LIST_ACTION, Functions.EMPTY_ACTION);

                // Stored in the inherited disposables collection alongside the activity's other
                // subscriptions.
                disposables.add(disposable);
            }
        }
    }

    /**
     * Switches the action row between two states. For an event that AppUtils.isFreeMotionEvent
     * flags, only the upgrade text is shown; otherwise the share, download and delete frames are
     * shown. In both states the delete frame's final visibility goes through
     * CameraDevice.applyVisibility with the device's shared flag, and the info icon, share-clip
     * and upgrade buttons stay hidden.
     */
    public final void updateActionButtons(){
        if(AppUtils.isFreeMotionEvent(BaseCameraActivity.currentDevice.events,
                currentChannel))
        {
            infoIcon.setVisibility(View.GONE);
            shareFrame.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.GONE);
            CameraDevice.applyVisibility(currentDevice.shared, deleteFrame, View.GONE);
            shareClipButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            upgradeText.setVisibility(View.VISIBLE);

        }
        else
        {
            infoIcon.setVisibility(View.GONE);
            shareClipButton.setVisibility(View.GONE);
            shareFrame.setVisibility(View.VISIBLE);
            downloadFrame.setVisibility(View.VISIBLE);
            deleteFrame.setVisibility(View.VISIBLE);
            CameraDevice.applyVisibility(currentDevice.shared, deleteFrame, View.VISIBLE);
            upgradeButton.setVisibility(View.GONE);
            upgradeText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the event thumbnail into the header icon, but only when the header holder exists and
     * currentChannel.isReadOnly is set. The image is cached in memory and on disk, the nocamera
     * drawable covers an empty or failed URL, and the default downloader headers go along as
     * extras. ImageSizeListener receives the holder, and a tap on the icon goes to
     * PtzStartClickListener with code 2.
     */
    public final void loadAlertThumbnail()   {
        HighResLoader holder = this.thumbnailHolder;
        if(holder != null && currentChannel.isReadOnly){
            ImageLoader loader = ImageLoaderHolder.getImageLoader();
            String url = currentDevice.serverAddress + "/getalertthumb/" + currentDevice.deviceId + "/" + currentChannel.fileSize;
            ImageView imageView = holder.imageView;
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.showImageForEmptyUri(R.drawable.nocamera);
            options.showImageOnFail(R.drawable.nocamera);
            options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
            options.delayBeforeLoading(0);
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            loader.displayImage(url, imageView, options.build(), new ImageSizeListener(holder));
            holder.imageView.setOnClickListener(new PtzStartClickListener(holder, this, 2));
        }
    }

    /**
     * Installs the play, pause and replay listeners for the current cell; because
     * refreshEventDetails calls it repeatedly, each call replaces the previous listeners. For an
     * event flagged by isFreeMotionEvent only play responds, with an upgrade dialog, and the
     * method returns before touching the seek bar.
     */
    public final void setupPlaybackControls() {
        if(AppUtils.isFreeMotionEvent(currentDevice.events, currentChannel)) {
            replayButton.setOnClickListener(null);
            pauseButton.setOnClickListener(null);
            playButton.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              AnalyticsLogger.logPopup("device_dtls_restricted_event_p");
                              // Dialog type 1 with a callback that ignores both its result and its
                              // shown event.
                              showDialogWithListener(AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.upgrade_to_view),
                                      AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.upgrade_view_this_event),
                                      1,
                                      new PopupDialogFragment.DialogCallback(){
                                          @Override
                                          public void onResult(int state){}
                                          @Override
                                          public void onShown(){}
                                      });
                        }

            });

            updateActionButtons();

            return;
        }

        // The controller's progressBar may be null, so the reset is guarded.
        if(seekBarController.progressBar != null)
        {
            seekBarController.progressBar.setProgress(0);
        }
        replayButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_replay_b");
                    pauseButton.setVisibility(View.GONE);
                    replayButton.setVisibility(View.GONE);
                    // Rewinds to 0 before start, so replay restarts the clip in the existing
                    // player without a new server.
                    videoView.seekTo(0);
                    videoView.start();
                }
            });

        pauseButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_pause_b");
                    // paused tells the play button to resume this player instead of starting a new
                    // stream.
                    paused = true;
                    videoView.pause();
                    pauseButton.setVisibility(View.GONE);
                    replayButton.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.playiconshadow);
                    playButton.setVisibility(View.VISIBLE);
                }
            });

        playButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_play_b");
                    // Resume path: restart the same player and show the seek bar. The else path
                    // builds a new local server and stream through startVideoPlayback.
                    if (paused) {
                        videoView.start();
                        playButton.setVisibility(View.GONE);
                        seekBarController.show();
                        paused = false;
                    } else {
                        try {
                            // Exceptions from opening sockets or starting playback are caught so
                            // that the analytics setup below still runs.
                            startVideoPlayback(0);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                        // Only one view timer exists per playback. stopPlaybackAndAnalytics sends
                        // and clears it, so the next fresh start creates a new one.
                        if (videoAnalytics == null) {
                            videoAnalytics = new EventTimer(ActivityEventFlow.this);
                            videoAnalytics.init("view_event");
                            videoAnalytics.timeOffset = 0.0;
                            String uid = BaseCameraActivity.currentChannel.name;
                            AccountManager acc = AccountManager.instance;
                            // This local shadows the static currentDevice, which is why the extras
                            // below name BaseCameraActivity.currentDevice explicitly.
                            CameraDevice currentDevice = null;
                            // find the device that recorded this event among all known accounts
                            loop:
                            for (String k : acc.accountsByUid.keySet()) {
                                SessionStore accountJson = acc.accountsByUid.get(k);
                                if (accountJson.items != null) {
                                    for (int x = 0; x < accountJson.items.size(); x++) {
                                        String jUID = accountJson.items.get(x).deviceId;
                                        if (jUID != null) {
                                            // The target id is userId, a dot and the channel name.
                                            // With userId u1 and name cam, a device must have
                                            // deviceId u1.cam; break loop then leaves both loops
                                            // at the first match.
                                            if (jUID.equals(acc.userId + "." + uid)) {
                                                currentDevice = accountJson.items.get(x);
                                                break loop;
                                            }
                                        }
                                    }
                                }
                            }
                            // Stays empty when no account lists a matching device.
                            String eventSourceLogger = "";
                            if (currentDevice != null) {
                                eventSourceLogger = currentDevice.serverAddress;
                            }
                            JSONObject startEventExtras = new JSONObject();
                            try {
                                // The device extra joins the base id and the host with a dot; the
                                // event extra is the channel's fileSize.
                                startEventExtras.put("device",
                                        BaseCameraActivity.currentDevice.getDeviceBaseId() +
                                                "." + BaseCameraActivity.currentDevice.host);
                                startEventExtras.put("event", BaseCameraActivity.currentChannel.fileSize);
                                startEventExtras.put("eventSourceLogger", eventSourceLogger);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            videoAnalytics.extras = startEventExtras;
                            videoAnalytics.start();
                        }
                    }
                }
            });
        // The seek bar starts hidden; the resume path shows it again.
        seekBarController.hide();
    }

    /**
     * Loads the same thumbnail URL as loadAlertThumbnail into the cell's own thumbnailImage,
     * without the isReadOnly check, and reports to ImageLoadListener. Any exception is caught, so
     * a failed load does not stop onCreate or a swipe.
     */
    public final void loadThumbnail() {
        try {
            String url = currentDevice.serverAddress + "/getalertthumb/" + currentDevice.deviceId + "/" + currentChannel.fileSize;
            ImageLoader loader = ImageLoaderHolder.getImageLoader();
            ImageView imageView = thumbnailImage;
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.showImageForEmptyUri(R.drawable.nocamera);
            options.showImageOnFail(R.drawable.nocamera);
            options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
            options.delayBeforeLoading(0);
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            loader.displayImage(url, imageView, options.build(), new ImageLoadListener(this));
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Inflates a fresh media cell and rebinds every player field to it: videoView, the buttons,
     * the thumbnail, the progress bar, eventDetailsBar and the seek bar controller. swipeToEvent
     * relies on this, because after the call the fields point at the incoming cell while the
     * outgoing one is still animating. Only the thumbnail starts visible.
     */
    public final View createMediaCell()
    {
        View cellLayout = getLayoutInflater().inflate(R.layout.layout_pelvilor_media_cell, null);
        ZoomableExoPlayerView targetVideoView = (ZoomableExoPlayerView)cellLayout.findViewById(R.id.videoView1);
        this.videoView = new VideoPlayerWrapper(targetVideoView);
        this.playButton = (ImageView) cellLayout.findViewById(R.id.imageView2);
        this.thumbnailImage = (ImageView) cellLayout.findViewById(R.id.imageView1);
        this.progressBar = (ProgressBar) cellLayout.findViewById(R.id.progressBar1);
        this.pauseButton = (ImageView) cellLayout.findViewById(R.id.pause);
        this.replayButton = (ImageView) cellLayout.findViewById(R.id.replayinbox);
        this.eventDetailsBar = (RelativeLayout)cellLayout.findViewById(R.id.eventDetailsBar);
        SeekBar targetSeekBar = (SeekBar) cellLayout.findViewById(R.id.media_controller_seek_bar);
        this.seekBarController = new PlaybackProgressController(targetSeekBar);

        videoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        thumbnailImage.setVisibility(View.VISIBLE);

        // A new cell always starts unpaused, so its first play tap starts a fresh stream.
        this.paused = false;

        /** Observe pinch zoom events **/
        ZoomPanListener listener = this.zoomTouchListener;
        // The shared zoom listener is retargeted to the new surface and its scale limits, so pinch
        // zoom acts on the visible cell.
        VideoSurfaceView surfaceView = (VideoSurfaceView) videoView.getVideoSurfaceView();
        listener.textureView = surfaceView;
        listener.minScale = surfaceView.getMinScale();
        listener.maxScale = surfaceView.getMaxScale();

        this.zoomTouchListener.flowHost = this;

        return cellLayout;
    }

    private void startVideoPlayback(int position) throws IOException
    {
        // find a free local port, starting at 8002
        int htPort = 8002;
        // Each probe opens and closes a socket, and an IOException means the port is taken, so the
        // next port is tried. For example, with 8002 busy and 8003 free, the server uses 8003.
        boolean connected = false;
        while (!connected) {
            try {
                ServerSocket socket = new ServerSocket(htPort);
                connected = true;
                socket.close();
            } catch (IOException e) {
                e.getMessage();
                htPort = htPort +1;
            }
        }
        // The server receives the event's start and end in whole seconds, its isDirectory flag and
        // its fileSize.
        final VideoCacheServer s = new VideoCacheServer(htPort, this, currentDevice.serverAddress,
                currentDevice.deviceId, currentChannel.createdAt / 1000, (currentChannel.modifiedAt / 1000),
                currentChannel.isDirectory, currentChannel.fileSize);

        CacheHost host = new CacheHost(this);
        s.listener = null;
        s.listener = host;
        // Bound to the loopback address, so only connections from this device reach the playlist.
        s.serverSocket = new ServerSocket();
        s.serverSocket.bind(new InetSocketAddress("127.0.0.1", s.port));
        // The accept loop runs on a daemon thread, which does not by itself keep the process
        // alive.
        s.listenerThread = new Thread(new SocketAcceptTask(s));
        s.listenerThread.setDaemon(true);
        s.listenerThread.setName("NanoHttpd Main Listener");
        s.listenerThread.start();
        // The seek bar controller reads its position from this player.
        seekBarController.mediaPlayer = videoView;
        this.httpServer = s;

        // The player requests the alerturl.m3u8 playlist from the chosen port on the loopback
        // address.
        videoView.setVideoURI(Uri.parse("http://127.0.0.1:" + htPort + "/alerturl.m3u8"));

        videoView.setOnPreparedListener(new EventFlowPreparedListener(this));
        videoView.setOnCompletionListener(new EventFlowCompletionListener(this));
        // The error listener also receives the server along with the activity.
        videoView.setOnErrorListener(new EventFlowErrorListener(this, s));
        videoView.start();
        playButton.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // event_age is the current epoch seconds minus fileSize, the same value that is logged as
        // item_id.
        String duration = Long.toString((System.currentTimeMillis()/1000)-currentChannel.fileSize);
        String event = Long.toString(currentChannel.fileSize);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "event");
        bundle.putString("item_id", event);
        bundle.putString("event_age", duration);
        AnalyticsLogger.logEvent("view_event", bundle);
    }

    /**
     * Returns the File for a download or a share output; the file itself is not created here. For
     * shares, the private sharedvideos folder is emptied first, so only the newest shared file
     * remains. For downloads, the DCIM Camera folder is created when missing. A failed clean is
     * ignored and the path is still returned.
     */
    public static File createMediaFile(ActivityEventFlow flow, String fileName, boolean forShare) {
        File dir;
        // shared files go to private storage, downloads go to the camera folder
        if (forShare) {
            File filesDir = flow.getFilesDir();
            dir = new File(filesDir, "sharedvideos");
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + "/Camera");
        }
        // For a download, or when the share folder does not exist yet, mkdirs runs instead; it
        // does nothing when the folder already exists.
        if (dir.exists() && forShare) {
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException e) {
                e.toString();
            }
        } else {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Ends playback for the current event. It shuts down the local server, posts the button state
     * update, stops and rewinds the player, and then closes the view timer. onPause and
     * swipeToEvent call it with their reason text.
     */
    public final void stopPlaybackAndAnalytics(boolean paused, String reason)   {
        if(httpServer != null)  {
            this.httpServer.shutdown();
        }
        // Posted through runOnUiThread, so the view changes happen on the main thread whichever
        // thread calls this method.
        this.runOnUiThread(new EventFlowPlaybackStateUpdater(this, paused));

        // Any exception from stopping or rewinding is caught so that the timer below is still
        // sent.
        try{
            this.videoView.stopPlayback();
            this.videoView.seekTo(0);
        } catch(Exception ex){
            ex.toString();
        }

        // Adds a cancel lap, plus a reason lap when reason is non-empty, then sends and clears the
        // timer so the next play starts a new one. For example, onPause adds the lap "reason:
        // onPause".
        if(videoAnalytics != null)  {
            videoAnalytics.lap("cancel");
            if(reason != null
                    && !reason.isEmpty())    {
                videoAnalytics.lap("reason: " + reason);
            }
            videoAnalytics.send();
            videoAnalytics = null;
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Shuts down the last local server again when the activity is destroyed.
        if (httpServer != null)  {
            this.httpServer.shutdown();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // visible goes false before playback stops, so tasks that finish after this point skip
        // their chooser and dialog.
        visible = false;

        stopPlaybackAndAnalytics(false, "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        visible = true;

        // Refreshing on resume picks up changes made while another screen was on top, such as
        // edited clip fields.
        refreshEventDetails();

        AppUtils.dispatchLogEntry("event_screen_opened", getEventTracker(), true);
    }

    /**
     * Request codes match those passed by shareVideo (0), sharePicture (1) and downloadVideo (2).
     * An empty grantResults, which a cancelled request returns, is handled as a denial. On grant,
     * the video case checks the busy flags before starting, while the picture and download cases
     * start their task directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: { // video
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)   {
                    if(!this.pictureShareBusy && !this.videoShareBusy && !this.downloadBusy) {
                        AnalyticsLogger.logButtonClick("event_dtls_share_video_b");
                        shareVideoText.setText(AppUtils.getLocalizedString(this, R.string.preparing_file));
                        shareVideoText.setAlpha(1);
                        ShareDownloadTask task = new ShareDownloadTask(true);
                        task.execute(new String[0]);
                    }
                } else  {
                    // A denial for a share closes the popup and the overlay opened by
                    // showShareOptions; the download case has no popup to close.
                    sharePopup.dismiss();
                    transparentOverlay.setVisibility(View.GONE);
                    if(shouldShowRequestPermissionRationale(storagePermissions[0])) {
                        //the user just denied permission (the do not show again box isn't checked)
                        //so don't do anything
                    } else {
                        //the user denied permission with the do not show again box checked, so show them what to do
                        showDialog(AppUtils.getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text),
                                AppUtils.getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text),
                                0);
                    }
                }
                break;
            }
            case 1: { // picture
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)   {
                    AnalyticsLogger.logButtonClick("event_dtls_share_picture_b");
                    SharePictureTask task = new SharePictureTask();
                    task.execute(new String[0]);
                }
                else
                {
                    sharePopup.dismiss();
                    transparentOverlay.setVisibility(View.GONE);
                    if (shouldShowRequestPermissionRationale(storagePermissions[0])) {
                        //the user just denied permission (the do not show again box isn't checked)
                        //so don't do anything
                    } else {
                        //the user denied permission with the do not show again box checked, so show them what to do
                        showDialog(AppUtils.getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text),
                                AppUtils.getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text),
                                0);
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)   {
                    AnalyticsLogger.logButtonClick("event_dtls_download_b");
                    ShareDownloadTask task = new ShareDownloadTask(false);
                    task.execute(new String[0]);
                }
                else
                {
                    if(shouldShowRequestPermissionRationale(storagePermissions[0])) {
                        //the user just denied permission (the do not show again box isn't checked)
                        //so don't do anything
                    } else {
                        //the user denied permission with the do not show again box checked, so show them what to do
                        showDialog(AppUtils.getLocalizedString(this, R.string.activity_event_flow_permissions_required_title_text),
                                AppUtils.getLocalizedString(this, R.string.activity_event_flow_storage_permissions_text),
                                0);
                    }
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Deletes the current event, identified by its fileSize, through AppUtils.runDeleteEventsOnUi.
     * When the canShowEventPopUp preference is true, which is the default, it first asks for
     * confirmation: callback state 0 deletes and state 1 hides the overlay. Only trial accounts
     * get the overlay shown under the dialog.
     */
    public void deleteEvent(View view)  {
        AnalyticsLogger.logPopup("event_dtls_delete_p");
        if(AccountManager.instance.prefs.getBoolean("canShowEventPopUp", true))   {
            if (((AccountInfo) ServiceLocator.get()).isTrial()) {
                transparentOverlay.setVisibility(View.VISIBLE);
            }
            showDialogWithListener(AppUtils.getLocalizedString(this, R.string.delete), AppUtils.getLocalizedString(this, R.string.event_permanently_deleted),
                    2, new PopupDialogFragment.DialogCallback() {
                        @Override
                        public void onResult (int state) {
                            if (state == 0) {
                                AnalyticsLogger.logButtonClick("event_dtls_delete_b");
                                long id = currentChannel.fileSize;
                                AppUtils.runDeleteEventsOnUi(ActivityEventFlow.this, id, currentDevice, true);
                            }
                            if(state == 1)
                            {
                                transparentOverlay.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onShown() { }
                    });
        } else {
            AnalyticsLogger.logButtonClick("event_dtls_delete_b");
            long id = currentChannel.fileSize;
            AppUtils.runDeleteEventsOnUi(this, id, currentDevice, true);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Logged after super.onBackPressed has already handled the back action.
        AnalyticsLogger.logButtonClick("event_dtls_back_b");
    }

    /**
     * Rearranges the event frame for the new orientation and then refreshes the labels. Landscape
     * moves eventFrameRoot into the window's content root and makes the content area fill its
     * parent. Portrait puts the frame back into relativeLayout and sizes that area to the screen
     * width at a 4:3 ratio.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        RelativeLayout parent;
        // Zoom and pan from the previous layout are cleared before the sizes change.
        zoomTouchListener.resetTransform();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            view = findViewById(R.id.eventFrameRoot);
            // A view must leave its current parent before addView, or Android throws
            // IllegalStateException.
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }

            ((FrameLayout)findViewById(android.R.id.content)).addView(view);

            parent = (RelativeLayout) findViewById(R.id.relativeLayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(layoutParams);

            if(this.thumbnailImage != null) {
                this.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // In landscape the event bar keeps its space but is not drawn; the portrait branch
            // uses GONE, so the bar takes no space there.
            eventDetailsBar.setVisibility(View.INVISIBLE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            view = findViewById(R.id.eventFrameRoot);
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }

            parent = (RelativeLayout) findViewById(R.id.relativeLayout);
            parent.addView(view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.width = deviceWidth;
            // The height is the width divided by 1.3333334, so a 1080-pixel-wide screen gets an
            // area about 810 pixels high.
            layoutParams.height = (int) (deviceWidth/1.3333334f);
            parent.setLayoutParams(layoutParams);

            if(this.thumbnailImage != null) {
                this.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            eventDetailsBar.setVisibility(View.GONE);
        }

        refreshEventDetails();
    }

    /**
     * Starts a download to the camera folder when storage permission is held and no file task is
     * running; a tap while busy does nothing. Without the permission it asks for it with code 2 on
     * API 23 and later.
     */
    public void downloadVideo(View view) {
        if(AppUtils.hasPermissions(this, storagePermissions)) {
            if(!this.pictureShareBusy && !this.videoShareBusy && !this.downloadBusy) {
                AnalyticsLogger.logButtonClick("event_dtls_download_b");
                ShareDownloadTask task = new ShareDownloadTask(false);
                task.execute(new String[0]);
            }
        } else {
            if(android.os.Build.VERSION.SDK_INT >= 23) {
                PermissionRequester.requestPermissions(this, storagePermissions, 2);
            }
        }
    }

    /**
     * Downloads the event as an MP4 in the background. With forVideoShare true, the file goes to
     * private storage and is offered through a share chooser. With false, it goes to the camera
     * folder and a completion dialog is shown.
     */
    public class ShareDownloadTask extends AsyncTask
    {
        /**
         * The intent gets its MIME type in doInBackground and the file Uri and subject in
         * onPostExecute.
         */
        public Intent shareIntent = new Intent(Intent.ACTION_SEND);

        public String subject = "";

        public File outputFile;
        /**
         * These field lookups run when the task is constructed, on the thread that creates it,
         * before execute is called.
         */
        public ProgressBar downloadBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        public ProgressBar shareProgressBar;
        public LinearLayout downloadLayout = (LinearLayout) findViewById(R.id.download);
        public ImageView shareThumbnail;

        public boolean forVideoShare;
        public Long downloadStart;

        public boolean succeeded = true;

        public ShareDownloadTask(boolean forVideoShare) {
            this.forVideoShare = forVideoShare;

            // The bubble exists only after showShareOptions has run; until then these stay null,
            // and only the video share path uses them.
            if(shareBubble!=null)   {
                this.shareProgressBar = (ProgressBar) shareBubble.findViewById(R.id.shareVideoProgressBar);
                this.shareThumbnail = (ImageView) shareBubble.findViewById(R.id.mp4File);
            }
        }

        @Override
        public void onPreExecute() {
            // Timers are created only when none is pending, so a repeated action reuses the
            // running one.
            if(forVideoShare)   {
                videoShareBusy = true;
                if(shareAnalytics == null) {
                    shareAnalytics = new EventTimer(ActivityEventFlow.this);
                    shareAnalytics.init("share_event");
                    shareAnalytics.timeOffset = 0.0;
                    JSONObject startEventExtras = new JSONObject();
                    try {
                        startEventExtras.put("device", currentDevice.host);
                        startEventExtras.put("event", currentChannel.fileSize);
                        startEventExtras.put("type", "video");
                    } catch (JSONException e) {}
                    shareAnalytics.extras = startEventExtras;
                    shareAnalytics.start();
                }
            }
            else {
                pictureShareBusy = true;
                if(downloadAnalytics == null)    {
                    downloadAnalytics = new EventTimer(ActivityEventFlow.this);
                    downloadAnalytics.init("download_event");
                    downloadAnalytics.timeOffset = 0.0;
                    JSONObject startEventExtras = new JSONObject();
                    try {
                        startEventExtras.put("device", BaseCameraActivity.currentDevice.getDeviceBaseId()+"."+ BaseCameraActivity.currentDevice.host);
                        startEventExtras.put("event", currentChannel.fileSize);
                    } catch (JSONException e) {}
                    downloadAnalytics.extras = startEventExtras;
                    downloadAnalytics.start();
                }
            }

            // A video share swaps the bubble's file icon for a spinner; a download hides the
            // download button and shows its progress bar instead.
            if(forVideoShare)   {
                shareThumbnail.setVisibility(View.GONE);
                shareProgressBar.setVisibility(View.VISIBLE);
            } else {
                downloadBar.setVisibility(ProgressBar.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on a background thread. Any exception turns succeeded false, and onPostExecute then
         * restores the download views.
         */
        @Override
        public Object doInBackground(Object[] params)
        {
            try {
                shareIntent.setType("video/mp4");

                String logger = currentDevice.serverAddress;
                String uid = currentDevice.deviceId;
                // createdAt is in milliseconds, so 90500 becomes 90, minus the offset picked by
                // isDirectory. This value only names the file; the URL uses fileSize and the end
                // time.
                downloadStart = currentChannel.createdAt / 1000;
                Long stopAt = currentChannel.modifiedAt / 1000;

                if(currentChannel.isDirectory)
                    downloadStart = downloadStart - CacheOffsets.romAlertAdjustment;
                else
                    downloadStart = downloadStart - CacheOffsets.continuousAlertAdjustment;
                String eventdownloadUrl = logger + "/eventdownload?uid=" + uid +
                        "&id=" + currentChannel.fileSize + "&endt=" + stopAt;

                this.outputFile = createMediaFile(ActivityEventFlow.this, downloadStart + ".mp4", forVideoShare);
                // downloadFile returns the file to use. A zero-length result counts as a failure,
                // although the scan broadcast is still sent.
                this.outputFile = ApiClient.downloadFile(eventdownloadUrl, this.outputFile.getPath());
                if (this.outputFile.length() == 0) succeeded = false;

                // let the gallery pick up the new file
                Activity activity = ActivityEventFlow.this;
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(this.outputFile));
                activity.sendBroadcast(scanIntent);

            } catch (Exception e) {
                succeeded = false;
                e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread after the download; it branches on success, then on video
            // share versus download.
            if(succeeded) {
                if(forVideoShare)   {
                    subject = ActivityEventFlow.this.getString(R.string.cctv_connect_video);
                    // Builds a content Uri under the package name plus .fileprovider authority.
                    // Read access is granted for the intent, and onActivityResult revokes it for
                    // request code 4.
                    Uri sharedMedia =
                            FileProvider.getUriForFile(ActivityEventFlow.this, ActivityEventFlow.this.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                    AppUtils.grantUriPermissionsForIntent(sharedMedia, shareIntent);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharedMedia);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    // The chooser and the popup changes happen only while the screen is visible;
                    // the timer is sent either way.
                    if (visible) {
                        shareProgressBar.setVisibility(View.GONE);
                        shareThumbnail.setVisibility(View.VISIBLE);
                        shareVideoText.setText(AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.share_video));

                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }

                        if (transparentOverlay.getVisibility() == View.VISIBLE) {
                            transparentOverlay.setVisibility(View.GONE);
                        }

                        Intent chooser = Intent.createChooser(shareIntent, ActivityEventFlow.this.getString(R.string.share));
                        ActivityEventFlow.this.startActivityForResult(chooser, 4);
                    }

                    if (shareAnalytics != null) {
                        shareAnalytics.lap("downloaded");
                        shareAnalytics.lap("processed");
                        shareAnalytics.lap("completed");
                        shareAnalytics.started = true;
                        shareAnalytics.send();
                        shareAnalytics = null;
                    }
                }
                else {
                    // ShareCounter.count goes up by one for each successful download.
                    ShareCounter.count++;

                    downloadBar.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);

                    if(visible){
                        AnalyticsLogger.logPopup("event_dtls_download_complete_p");
                        showDialog(getString(R.string.download_completed), getString(R.string.saved_to_gallery_text), 4);
                    }

                    if(downloadAnalytics != null)   {
                        downloadAnalytics.lap("downloaded");
                        downloadAnalytics.lap("processed");
                        downloadAnalytics.lap("completed");
                        downloadAnalytics.started = true;
                        downloadAnalytics.send();
                        downloadAnalytics = null;
                    }
                }
            } else{
                // On failure the download button views are restored and no message is shown; the
                // busy flag is still cleared below.
                downloadBar.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }

            if(forVideoShare)   {
                videoShareBusy = false;
            }
            else {
                pictureShareBusy = false;
            }
        }
    }

    /**
     * Shares a still image of the event. The label dims to half alpha as feedback; when another
     * file task is running, the alpha comes back after 200 ms and nothing starts. Without storage
     * permission it asks with code 1 on API 23 and later.
     */
    public void sharePicture(View view) {
        sharePictureText.setAlpha(0.5f);

        if(AppUtils.hasPermissions(this, storagePermissions))
        {
            if(!this.pictureShareBusy && !this.videoShareBusy && !this.downloadBusy)
            {
                AnalyticsLogger.logButtonClick("event_dtls_share_picture_b");
                SharePictureTask task = new SharePictureTask();
                task.execute(new String[0]);
            }
            else
            {
                if(handler!=null)   {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureText.setAlpha(1);
                        }
                    }, 200);
                }
            }
        }
        else
        {
            if(android.os.Build.VERSION.SDK_INT >= 23)
            {
                //show permission request
                PermissionRequester.requestPermissions(this, storagePermissions, 1);
            }
        }
    }

    /**
     * Downloads the event's still frame into the private share folder and opens a share chooser
     * with request code 3.
     */
    public class SharePictureTask extends AsyncTask
    {
        public long eventStart;
        public File stillFile = null;

        /**
         * Private constructor, so only ActivityEventFlow creates this task.
         */
        private SharePictureTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pictureShareBusy = true;

            // The share timer is typed picture here and is created only when none is pending.
            if(shareAnalytics == null) {
                shareAnalytics = new EventTimer(ActivityEventFlow.this);
                shareAnalytics.init("share_event");
                shareAnalytics.timeOffset = 0.0;
                JSONObject startEventExtras = new JSONObject();
                try {
                    startEventExtras.put("device", currentDevice.host);
                    startEventExtras.put("event", currentChannel.fileSize);
                    startEventExtras.put("type", "picture");
                } catch (JSONException e) {
                }
                shareAnalytics.extras = startEventExtras;
                shareAnalytics.start();
            }

        }

        @Override
        public Object doInBackground(Object[] params)
        {
            try
            {
                String logger = currentDevice.serverAddress;
                String uid = currentDevice.deviceId;
                eventStart = currentChannel.createdAt / 1000;
                // The start in whole seconds names the file and addresses the still.
                // createMediaFile with forShare true empties the share folder first.
                stillFile = createMediaFile(ActivityEventFlow.this, eventStart + ".png", true);
                // The still is addressed by server, deviceId, start seconds and the account token
                // in the path.
                stillFile = ApiClient.downloadFile(logger + "/getstill/" + uid + "/" + eventStart + "/" + AccountManager.instance.authToken, stillFile.getPath());
            } catch (Exception e) {
                // null signals the failure to onPostExecute.
                stillFile = null;
                e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Stops without sharing when the still could not be saved.
            if (stillFile == null || stillFile.length() == 0) {
                // Failure releases the busy flag and drops the timer without sending it.
                pictureShareBusy = false;
                shareAnalytics = null;
                return;
            }
            Uri sharedMedia = FileProvider.getUriForFile(ActivityEventFlow.this, ActivityEventFlow.this.getApplicationContext().getPackageName() + ".fileprovider", stillFile);
            sharedMedia.toString();

            Intent share = new Intent(Intent.ACTION_SEND);
            AppUtils.grantUriPermissionsForIntent(sharedMedia, share);
            share.putExtra(Intent.EXTRA_STREAM, sharedMedia);
            share.putExtra(Intent.EXTRA_SUBJECT,AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.cctv_connect_picture));
            share.setType("image/png");

            if(sharePopup != null) {
                sharePopup.dismiss();
            }

            if(transparentOverlay.getVisibility() == View.VISIBLE){
                transparentOverlay.setVisibility(View.GONE);
            }

            Intent chooser = Intent.createChooser(share, ActivityEventFlow.this.getString(R.string.share));
            // Request code 3 lets onActivityResult revoke the Uri permission afterwards.
            ActivityEventFlow.this.startActivityForResult(chooser, 3);

            pictureShareBusy = false;

            if(shareAnalytics != null)   {
                shareAnalytics.lap("downloaded");
                shareAnalytics.lap("processed");
                shareAnalytics.lap("completed");
                shareAnalytics.started = true;
                shareAnalytics.send();
                shareAnalytics = null;
            }
        }
    }

    /**
     * Same flow as sharePicture, but for the MP4. With permission and no running task, it shows
     * the preparing text and starts ShareDownloadTask(true). Otherwise it restores the alpha after
     * 200 ms, or asks for permission with code 0.
     */
    public void shareVideo(View sharePicture) {

        shareVideoText.setAlpha(0.5f);

        if(AppUtils.hasPermissions(this, storagePermissions)) {
            if(!this.pictureShareBusy && !this.videoShareBusy && !this.downloadBusy){
                AnalyticsLogger.logButtonClick("event_dtls_share_video_b");
                shareVideoText.setText(AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.preparing_file));
                shareVideoText.setAlpha(1);
                ShareDownloadTask task = new ShareDownloadTask(true);
                task.execute(new String[0]);
            }else
            {
                if(handler!=null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareVideoText.setAlpha(1);
                        }
                    }, 200);
                }
            }
        } else {
            if(android.os.Build.VERSION.SDK_INT >= 23) {
                PermissionRequester.requestPermissions(this, storagePermissions, 0);
            }
        }
    }

    public void shareLink(View shareLink) {
        throw null;
    }

    /**
     * Inflates a new share bubble on each call and stores its labels in the fields that the share
     * tasks and permission callbacks use. It then shows the bubble above the tapped view with the
     * overlay behind it.
     */
    public void showShareOptions(View showShareOptions) {
        AnalyticsLogger.logButtonClick("event_dtls_share_b");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        shareBubble = (BubbleLayout) layoutInflater.inflate(R.layout.custom_sharing_popup_distributor, null);
        sharePictureText = (TextView) shareBubble.findViewById(R.id.sharePictureText);
        shareVideoText = (TextView) shareBubble.findViewById(R.id.shareVideoText);
        sharePictureText.setTypeface(regularTypeface);
        shareVideoText.setTypeface(regularTypeface);
        ProgressBar shareProgressBar = (ProgressBar) shareBubble.findViewById(R.id.shareVideoProgressBar);

        shareLayout = (LinearLayout) findViewById(R.id.share);

        ImageView mp4File = (ImageView) shareBubble.findViewById(R.id.mp4File);

        this.sharePopup = BubblePopupHelper.create(this, shareBubble);
        int[] location = new int[2];
        showShareOptions.getLocationOnScreen(location);
        shareBubble.setArrowDirection(ArrowDirection.BOTTOM);
        int shareHeight = this.shareLayout.getHeight();

        int multiplier;

        // The vertical offset is the shareLayout height times a multiplier picked by scaleFactor
        // thresholds: 720 or more gives 6, 600 up to 720 gives 5, 350 up to 600 gives 8, and
        // anything below gives 9. For example, scaleFactor 640 and a 40-pixel layout place the
        // popup 200 pixels above the view.
        float scaleFactor = AccountManager.instance.scaleFactor;

        if (scaleFactor >= 720) {
            multiplier = 6;
        } else if (scaleFactor >= 600) {
            multiplier = 5;
        } else if (scaleFactor >= 350) {
            multiplier = 8;
        } else {
            multiplier = 9;
        }

        sharePopup.showAtLocation(showShareOptions, Gravity.NO_GRAVITY, location[0], location[1]-(shareHeight*multiplier));

        // A video share that is still running shows its preparing state in the new bubble.
        if(videoShareBusy){
            shareVideoText.setText(AppUtils.getLocalizedString(ActivityEventFlow.this, R.string.preparing_file));
            shareProgressBar.setVisibility(ProgressBar.VISIBLE);
            mp4File.setVisibility(View.GONE);
        }
        else{
            shareProgressBar.setVisibility(ProgressBar.GONE);
            mp4File.setVisibility(View.VISIBLE);
        }

        transparentOverlay.setVisibility(View.VISIBLE);


        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal sets the overlay INVISIBLE, while the task paths hide it with GONE.
                transparentOverlay.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Opens the account screen with the event's createdAt, its fileSize as AlertId and the fixed
     * reason alert_expired, sliding in from the right.
     */
    public void upgradeNow(View upgradeNow){
        Intent switchToWalkthrough = new Intent(ActivityEventFlow.this, ActivityAccount.class);
        Bundle params = new Bundle();
        params.putString("EventStartTime", Long.toString(currentChannel.createdAt));
        params.putString("AlertId", Long.toString(currentChannel.fileSize));
        //record the reason for showing the upgrade screen.
        params.putString("UpgradeReason", "alert_expired");
        switchToWalkthrough.putExtras(params);
        ActivityEventFlow.this.startActivity(switchToWalkthrough);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens ActivityPublicClipCreation, either to create a clip for this event or to edit the
     * existing one, depending on findCurrentClip. With no matching stream, it passes the event's
     * id, times, rom flag and still URL with request code 1. Otherwise it passes the fields of
     * currentChannel.parent with request code 2 and clipCreated false.
     */
    public void makePublicClip(View v){
        CameraStream c = findCurrentClip();
        if(c == null)
        {
            AnalyticsLogger.logButtonClick("event_dtls_submit_clip_b");
            String logger = currentDevice.serverAddress;
            String uid = currentDevice.deviceId;
            long alertId = currentChannel.fileSize;
            long startt = currentChannel.createdAt;
            long endt = currentChannel.modifiedAt;
            boolean isDirectory = currentChannel.isDirectory;

            // startt stays in milliseconds in the extras, but the still URL uses whole seconds.
            String stillUrl = logger + "/getstill/" + uid + "/" + startt / 1000 + "/" +
                    AccountManager.instance.authToken;

            /**Code to start make public clip activity ***/
            Intent clipIntent = new Intent(this, ActivityPublicClipCreation.class);
            clipIntent.putExtra("uid", uid);
            clipIntent.putExtra("logger",logger);
            clipIntent.putExtra("alertId", alertId);
            clipIntent.putExtra("stillUrl", stillUrl);
            clipIntent.putExtra("startt", startt);
            clipIntent.putExtra("endt", endt);
            clipIntent.putExtra("rom",isDirectory);
            startActivityForResult(clipIntent, 1);
            this.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        }
        else
        {
            String logger = currentDevice.serverAddress;
            String uid = currentDevice.deviceId;
            String clipId = currentChannel.parent.clipId;
            long startt = currentChannel.parent.startTime;
            long endt = currentChannel.parent.endTime;
            int allowPelvilor = currentChannel.parent.allowPelvilor;
            int shared = currentChannel.parent.shared;
            String title = currentChannel.parent.title;

            // A missing title, or the literal text null, is sent as an empty string.
            if(title == null || title.equals("null"))
            {
                title = "";
            }

            String description = currentChannel.parent.description;
            String categoryId = currentChannel.parent.categoryId;
            int favourite = currentChannel.parent.favourite;

            // The still image address for an existing clip is built from the parent's clipId.
            String stillUrl = "https://clipcdn.example/clips/" + currentChannel.parent.clipId + "/splash.jpg";

            /**Code to start make public clip activity ***/
            Intent clipIntent = new Intent(this, ActivityPublicClipCreation.class);
            clipIntent.putExtra("uid", uid);
            clipIntent.putExtra("logger",logger);
            clipIntent.putExtra("clipId", clipId);
            clipIntent.putExtra("startt", startt);
            clipIntent.putExtra("endt", endt);
            clipIntent.putExtra("stillUrl", stillUrl);
            clipIntent.putExtra("allowPelvilor", allowPelvilor);
            clipIntent.putExtra("shared", shared);
            clipIntent.putExtra("title", title);
            clipIntent.putExtra("description", description);
            clipIntent.putExtra("categoryId", categoryId);
            clipIntent.putExtra("favourite", favourite);
            clipIntent.putExtra("clipCreated", false);
            startActivityForResult(clipIntent, 2);
            this.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        }

    }

    /**
     * Handles the results of the clip screen (1 for create, 2 for edit) and of the share choosers
     * (3 for picture, 4 for video).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Bundle extras;
        Uri sharedMedia;

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    //confirm clip creation made
                    refreshEventDetails();
                    // The edit and remove texts become spans covering their whole text.
                    // LinkMovementMethod makes the TextView pass taps on them to those spans.
                    SpannableString span2 = new SpannableString(editText.getText());
                    span2.setSpan(new EventDetailsEditSpan(this), 0, editText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.setText(span2);
                    editText.setMovementMethod(LinkMovementMethod.getInstance());

                    SpannableString span3 = new SpannableString(removeText.getText());
                    span3.setSpan(new EventFlowRemoveSpan(this), 0, removeText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    removeText.setText(span3);
                    removeText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if(currentChannel != null && currentChannel.parent != null) {
                        // Edited values are copied back into the parent clip before the refresh,
                        // with the allow flag defaulting to 1 when its extra is missing.
                        currentChannel.parent.allowPelvilor = data.getIntExtra("allowPelvilor", 1);
                        currentChannel.parent.categoryId = data.getStringExtra("categoryId");
                        currentChannel.parent.title = data.getStringExtra("title");
                        currentChannel.parent.description = data.getStringExtra("description");
                    }
                    refreshEventDetails();
                }
                break;
            case 3:
                // Revokes the Uri permission granted for the shared file; missing data or extras
                // are ignored.
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        extras = data.getExtras();
                        sharedMedia = (Uri) extras.get(Intent.EXTRA_STREAM);
                        AppUtils.revokeUriPermissions(sharedMedia);
                    }
                } catch (Exception ex) {
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    try{
                        extras = data.getExtras();
                        sharedMedia = (Uri) extras.get(Intent.EXTRA_STREAM);
                        AppUtils.revokeUriPermissions(sharedMedia);
                    }catch (Exception ex)
                    {
                    }
                }
                break;
        }
    }

    /**
     * Sends edited clip fields to the server's editclip endpoint in the background.
     */
    public class EditClipTask extends AsyncTask{

        public String clipId;
        public String clipTitle;
        public String clipDescription;
        public String clipCategoryId;
        public int favourite;
        public long clipStart;
        public long clipEnd;
        public int clipDuration;

        /**
         * Copies the clip's fields and removes the clip from the device's stream list at once, on
         * the creating thread, so findCurrentClip stops finding it even before the request runs.
         */
        public EditClipTask(CameraStream c)   {
            this.clipId = c.clipId;
            this.clipTitle = c.title;
            this.clipDescription = c.description;
            this.clipCategoryId = c.categoryId;
            this.favourite = c.favourite;
            this.clipStart = c.startTime;
            this.clipEnd = c.endTime;
            // The duration is end minus start, cast to int; for example, start 100 and end 130
            // give 30.
            this.clipDuration = (int)(this.clipEnd - this.clipStart);

            BaseCameraActivity.currentDevice.streams.remove(c);
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            String encodedTitle;
            String encodedDesc;
            // Title and description are URL-encoded as UTF-8; an encoding error ends the task
            // without sending a request.
            try {
                encodedTitle = URLEncoder.encode(clipTitle, "UTF-8");
                encodedDesc = URLEncoder.encode(clipDescription, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            // shared and allowmanything are always sent as 0. The token goes both in the query and
            // in the x-token header.
            String url = currentDevice.serverAddress + "/editclip?uid=" + currentDevice.deviceId +
                    "&id=" + this.clipId +
                    "&title=" + encodedTitle +
                    "&description=" + encodedDesc +
                    "&categoryid=" + clipCategoryId +
                    "&shared="  + 0 +
                    "&allowmanything=" + 0 +
                    "&user_favourite=" + favourite +
                    "&startt=" + this.clipStart +
                    "&endt=" + this.clipEnd +
                    "&duration=" + this.clipDuration +
                    "&token=" + AccountManager.instance.authToken;

            Map<String, String> headers = new HashMap<String, String>();
            AccountManager acc = AccountManager.instance;
            headers.put("x-token", acc.authToken);
            // The response is not read, and onPostExecute does nothing beyond the default.
            ApiClient.requestJsonWithHeaders(url, null, "GET",
                    null, headers);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Switches to a neighbouring event with a slide: direction 0 moves to the next index of
     * currentDevice.events and 1 moves to the previous one. It stops the current playback,
     * rebuilds the cell and refreshes labels and layout. It then animates the old cell out and the
     * new one in.
     */
    public final void swipeToEvent(int direction) {

        // Blocked at either end of the list, in landscape, and while an earlier swipe is still
        // animating. For example, with five events at index 4, direction 0 returns here.
        if (direction == 0 && findChannelIndex() >= (BaseCameraActivity.currentDevice.events.size() - 1)) {
            return;
        }
        if (direction == 1 && findChannelIndex() == 0) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (swipeInProgress) {
            return;
        }
        // Set before any work is done; SlideRemoveRunnable clears it after the outgoing cell is
        // removed.
        swipeInProgress = true;

        //stop what current playback there is and cancel any analytics logging for it.
        stopPlaybackAndAnalytics(false, "swipe");

        int outAnim;
        int inAnim;

        if (direction == 0) {
            // indexOf locates currentChannel in the event list by equals.
            int currentChannelIndex = BaseCameraActivity.currentDevice.events.indexOf(currentChannel);
            currentChannel = BaseCameraActivity.currentDevice.events.get(currentChannelIndex + 1);
            outAnim = R.anim.slide_out_right;
            inAnim = R.anim.slide_in_left;
        }
        else {
            int currentChannelIndex = BaseCameraActivity.currentDevice.events.indexOf(currentChannel);
            currentChannel = BaseCameraActivity.currentDevice.events.get(currentChannelIndex - 1);
            outAnim = R.anim.slide_out_left;
            inAnim = R.anim.slide_in_right;
        }

        // The first child of contentLayout is taken as the outgoing cell before the new cell is
        // added.
        final View cellOut = contentLayout.getChildAt(0);
        // createMediaCell rebinds the player fields, so the loads and the refresh below target the
        // new cell.
        final View cellIn = createMediaCell();

        loadThumbnail();
        refreshEventDetails();

        // Reapplies the orientation layout with the new cell in place; this also runs
        // refreshEventDetails again.
        onConfigurationChanged(getResources().getConfiguration());

        contentLayout.addView(cellIn);
        final Animation animOut = AnimationUtils.loadAnimation(this, outAnim);
        final Animation animIn = AnimationUtils.loadAnimation(this, inAnim);
        // The listener sits on the incoming animation and removes cellOut when that animation
        // ends.
        animIn.setAnimationListener(new SlideAnimationListener(this, cellOut));
        cellOut.startAnimation(animOut);
        cellIn.startAnimation(animIn);

        // Updates the header thumbnail for the new event.
        loadAlertThumbnail();
    }

    /**
     * Scans the device's streams in order for the first whose alertId equals
     * currentChannel.fileSize. Returns null when streams is null or nothing matches.
     * makePublicClip uses the result to choose between creating and editing a clip.
     */
    public final CameraStream findCurrentClip()
    {
        CameraStream alertClip = null;
        long alertId = currentChannel.fileSize;
        if(BaseCameraActivity.currentDevice.streams != null)
        {
            for(int x=0;x<BaseCameraActivity.currentDevice.streams.size();x++)
            {
                CameraStream cs = BaseCameraActivity.currentDevice.streams.get(x);
                if(alertId == cs.alertId)
                {
                    alertClip = cs;
                    break;
                }
            }
        }

        return alertClip;
    }
}
