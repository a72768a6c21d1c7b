/*
 * Drives one camera's detail screen: a live view that switches between video and stills, a list of
 * the camera's events or public clips, a date filter over the events, Facebook Live publishing and
 * push-to-talk. onCreate picks the shared currentDevice, wires the views and starts a
 * StatusThread, which loops about once a second. On its first pass that thread starts
 * FetchEventsTask, it requests a live session when one is needed, and in updateStatus it opens or
 * closes the player whenever the camera's stillMode or status changes. currentTab (0 for events, 1
 * for clips) and selectedDate decide which list is shown and whether status updates may replace
 * it, while the thread's lastMode, once cleared to null, makes the next status pass restart
 * playback. The Facebook path runs login, permission check, profile and destination fetch, the
 * creation popup and then StartStreamTask, and FacebookLiveSession reports back through the
 * listener methods here.
 */
package com.pelvilor.manythingviewer.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.media.MediaRecorder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvilor.manythingviewer.Classes.FacebookDestination;
import com.pelvilor.manythingviewer.Classes.FacebookLiveSession;
import com.pelvilor.manythingviewer.Classes.LoadMoreScrollListener;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.PelvilorCustom.SwipeDismissTouchListener;
import com.pelvilor.manythingviewer.adapters.EventListAdapter;
import com.pelvilor.manythingviewer.cctv.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.britetor.BritetorAdapter;
import app.britetor.BritetorItem;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.account.CameraStream;
import app.account.DeviceInfo;
import app.account.EventTimer;
import app.account.ImageLoaderHolder;
import app.account.JsonHttpClient;
import app.account.PopupDialogFragment;
import app.config.CacheOffsets;
import app.devices2.ClipListAdapter;
import app.poll.HeaderView;
import app.stream.MetadataUploader;
import app.stream.TalkbackRecorder;
import app.util.AppUtils;
import app.util.ListRefresher;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import presenter.LabelsPresenter;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class ActivityCoverFlowStream extends ActivityPelvilorActivity implements
        FacebookLiveSession.FacebookLiveListener, SwipeDismissTouchListener.SwipeDismissListener {

    static final String TAG = ActivityCoverFlowStream.class.getSimpleName();

    /**
     * Created lazily by openPlayer on the UI thread and added to the media frame, then reused for
     * every later open; it stays null until the first live stream is opened, which is why most
     * uses check it first.
     */
    MediaPlayer player;

    /**
     * Selected list tab: 0 shows the events, 1 the public clips. Item clicks, swipes, deletion,
     * updateUi and both FetchEventsTask callbacks branch on this value, and any other value makes
     * them do nothing list-related.
     */
    int currentTab = 0;

    ListView listView;
    private SegmentedGroup segmentedGroup;

    private RadioButton eventsRadio;
    TextView emptyClipsText;
    LinearLayout clipChartButton;
    private TextView clipChartText;

    /**
     * Both adapters are rebuilt by FetchEventsTask.populateAdapters over fresh eventItems and
     * clipItems lists; a refresh only copies the device's data into those lists through
     * AppUtils.refreshListAdapter.
     */
    private EventListAdapter eventsAdapter;
    private ClipListAdapter clipsAdapter;

    public SwipeRefreshLayout swipeRefresh;
    boolean isFirstLoad;

    ImageView thumbnailView;
    ImageView facebookGoLiveButton;
    private ImageView calendarButton;
    private ImageView settingsCog;
    private TextView statusOverlayText;
    ProgressBar loadingBar;

    /**
     * Starts true, so isSwipeEnabled, which returns its negation, reports swipe-to-dismiss as off
     * when the list first appears.
     */
    boolean swipeDisabled = true;
    private SwipeDismissTouchListener swipeTouchListener;

    /**
     * Backing lists handed to the two adapters; they stay null until populateAdapters first runs,
     * and each non-refresh fetch replaces them with new empty lists before filling.
     */
    private ArrayList<DeviceInfo> eventItems;
    private ArrayList<CameraStream> clipItems;

    TextView titleText;
    private TextView statusText;
    TextView hintText;
    private ImageView batteryPlug;
    private ImageView batteryIcon;
    private TextView batteryText;
    public HeaderView headerView;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout controlsLayout;
    private RelativeLayout calendarContainer;
    private RelativeLayout hidingEventsLayout;
    private TextView hidingEventsText;

    private CallbackManager facebookCallbacks;
    private OptionsPickerView<String> destinationPicker;
    /**
     * Set by the go-live button and by the intro popup's login button; onGoLiveRequested consumes
     * it, so the stream-creation popup opens once per request rather than on every authenticated
     * callback.
     */
    boolean isDestinationPopupRequested = false;
    public boolean isSettingsReturn = false;

    /**
     * At most one poller runs: startStatusThread stops any previous thread first, and
     * stopStatusThread sets this back to null, which the player error callbacks check before they
     * stop playback and reset lastMode.
     */
    private StatusThread statusThread;

    /**
     * onRequestPermissionsResult handles request code 0 as this microphone request and checks the
     * rationale for the first entry.
     */
    String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    RelativeLayout talkBackLayout;
    Switch repeatSwitch;
    public RelativeLayout micButton;
    public TextView pressButtonText;
    public ProgressBar talkProgressBar;
    public ProgressBar talkButtonProgressBar;
    TextView micButtonText;

    CameraSettingsManager deviceSettings;

    /**
     * Host of the camera an HD still was asked for; onHdStillTaken downloads and opens the image
     * only when it equals the current device's host, then clears it.
     */
    private String pendingStillDeviceId = null;
    /**
     * Delay in milliseconds before reloadEventsForDate's timer fetches. It is 0 for a first pick,
     * is set to 1000 as soon as a date fetch runs and goes back to 0 two seconds later, so a date
     * picked within that window waits one second before fetching.
     */
    private int refreshDelayMs = 0;

    /**
     * Cleared by onHdStillTaken together with pendingStillDeviceId, which lets another still
     * request start.
     */
    private volatile boolean isStillRequestBusy = false;
    public volatile boolean isUpdatingStream = false;
    public volatile boolean isConnecting = false;
    /**
     * Set while a recording is being stopped, so it is stopped only once.
     */
    public volatile boolean hasShownTalkHint = false;

    /**
     * A new PopupWindow is made on every showCalendarPopup, but it always wraps the same
     * calendarView, which is inflated only once, so the widget keeps its selection and decorators
     * between openings.
     */
    PopupWindow calendarPopup;

    /**
     * dateTimer runs the delayed date fetch and clipsTimer resets refreshDelayMs afterwards; a new
     * date pick cancels both, and onDestroy cancels both so no fetch runs after the screen is
     * gone.
     */
    private Timer dateTimer;
    private Timer clipsTimer;

    /**
     * Times one live view. startPlayback creates it when a player is opened; the first frame laps
     * showframe and sends it, and stopPlayback laps cancel and sends it. Both then set it to null,
     * so each view is reported once.
     */
    private EventTimer viewTracker;

    /**
     * Saved list positions that populateAdapters hands to ListRefresher when it rebuilds an
     * adapter; resetScrollPositions sets both to zero.
     */
    int eventsScrollPosition;
    int clipsScrollPosition;

    PopupWindow popupWindow;
    FacebookLiveSession facebookLive;
    BubbleLayout popupLayout;

    /**
     * Used only by the status thread for the livesession request.
     */
    private final JsonHttpClient apiClient = new JsonHttpClient();
    boolean hasFacebookStats = false;
    /**
     * Lets the dialog for status code 6 appear at most once per activity instance, although the
     * status text is updated on every pass.
     */
    private Boolean offlineWarningShown = false;
    boolean isTalkBackActive = false;

    /** The analytics label list: its items, the filters chosen in it and its views. */
    public final List<BritetorItem> britetorItems = new ArrayList<>();
    public final Set<BritetorItem> selectedFilters = new HashSet<>();
    public BritetorAdapter filterAdapter;
    public LabelsPresenter labelsPresenter;
    public LinearLayout filterLabelContainer;
    public View filterSummaryView;
    public View clearFiltersButton;
    public View filterHeaderView;
    public View countLabel;
    public TextView messageText;

    private String commentCount;
    private String likeCount;
    private String viewCount;
    private String liveViewCount;

    /**
     * Created with each events adapter and dropped from the list when the clips tab is shown;
     * reloadEventsForDate sets its itemLimit back to 59, the same limit it is built with.
     */
    private LoadMoreScrollListener scrollLoader;
    private View calendarView;
    private TextView calendarDateText;
    /**
     * Non-null while a calendar date filters the events. During that time updateUi leaves the
     * event list alone, showCalendarControls can show the date bar and filterHeaderVisibility
     * forces the filter header visible; resetCalendar clears it.
     */
    public CalendarDay selectedDate;
    private MaterialCalendarView calendarWidget;
    private ImageButton prevDateButton;
    private ImageButton nextDateButton;
    private ImageButton cancelDateButton;

    // Custom Fonts:
    private final Typeface museoSans500Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans500/MuseoSans500.otf");

    /**
     * Like the 500 weight above, each font is read from the application's assets when the activity
     * object is constructed, before onCreate, so every instance loads its own copies.
     */
    private final Typeface museoSans300Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans300/MuseoSans300.otf");

    private final Typeface museoSans100Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans100/MuseoSans100.otf");

    HeaderView.RenameListener headerEditListener;

    // Reloads the events when the list is scrolled near its end:
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes true, so the adapters stay in place and only the current tab's list is
            // refreshed once the fetch returns.
            new FetchEventsTask(true).execute(new String[0]);
        }
    };

    /**
     * Picks the camera to show, builds the screen and starts the background work. A notification
     * may leave pendingAlertId as user.device: when the stored last user matches the user part,
     * currentDevice becomes the device with that host, and a hidden device is made visible again;
     * otherwise a different-user dialog shows. pendingAlertId is then cleared so it applies only
     * once. onConfigurationChanged is called at the very end so the first layout already matches
     * the current orientation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check that the same user is still logged in and select the device from the login data ("userid.deviceid"):
        if (ActivityMainActivity.pendingAlertId != null) {

            String selectedLogin = ActivityMainActivity.pendingAlertId;
            // A missing preference comes back as the text null, which the check below treats the
            // same as a Java null.
            String lastLogin = AccountManager.instance.prefs.getString("lastLoggedInUser", "null");

            // The dot is escaped because split takes a regex; for example user1.cam7 gives the
            // user part user1 and the host cam7.
            String[] loginData = selectedLogin.split("\\.");

            // If the last logged in user is matching the login data, i.e. the same user has just logged in again:
            if (lastLogin != null && !lastLogin.equalsIgnoreCase("null") && lastLogin.equalsIgnoreCase(loginData[0])) {

                // With no dot in the alert id, loginData has one element and this index throws.
                String lastLoggedInDevice = loginData[1];

                boolean deviceFound = false;

                // The loop has no break, so if several visible devices share the host, the last
                // one wins.
                for (int i = 0; i < AccountManager.instance.visibleDevices.size(); i++) {
                    if (AccountManager.instance.visibleDevices.get(i).host.equalsIgnoreCase(lastLoggedInDevice)) {
                        currentDevice = AccountManager.instance.visibleDevices.get(i);
                        deviceFound = true;
                    }
                }

                if (!deviceFound) {
                    // Check if the selected device is among the non-visible devices:
                    for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
                        if (AccountManager.instance.devices.get(i).host.equalsIgnoreCase(lastLoggedInDevice)) {

                            // A device found only in the full list is added to the visible list
                            // and becomes current, so the screen can open a camera the user had
                            // hidden.
                            AccountManager.instance.visibleDevices.add(AccountManager.instance.devices.get(i));
                            currentDevice = AccountManager.instance.devices.get(i);

                            // Remove the camera from the hidden camera IDs:
                            for (int x = 0; x < AccountManager.instance.hiddenDeviceIds.size(); x++) {
                                if (AccountManager.instance.hiddenDeviceIds.get(x).equalsIgnoreCase(lastLoggedInDevice)) {
                                    AccountManager.instance.hiddenDeviceIds.remove(x);
                                    // The hidden ids are saved after each removal, so the stored
                                    // list matches the in-memory one at every step.
                                    AccountManager.instance.saveHiddenIds();
                                }
                            }
                        }
                    }
                }
            } else {
                // A different user is logged in now:
                AnalyticsLogger.logPopup("login_no_longer_valid_p");
                showDialog(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.error),
                        AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.alert_for_different_user),
                        0);
            }

            // Cleared whether or not the device was found, so a later onCreate does not act on the
            // same alert again.
            ActivityMainActivity.pendingAlertId = null;
        }

        setContentView(R.layout.activity_coverflow_livestream);

        AnalyticsLogger.logPageView("device_dtls_v");

        AccountManager.instance.refreshInterval = 60;

        // The header layout can be absent; then titleText falls back to a detached TextView so the
        // title calls in setupControls still have a view.
        RelativeLayout headerViewLayout = (RelativeLayout) findViewById(R.id.header);
        if (headerViewLayout != null) {
            this.headerView = new HeaderView(headerViewLayout, this);
            this.headerView.setBackIconVisibility(View.VISIBLE);
            this.headerView.setRightIconVisibility(View.VISIBLE);
            this.titleText = this.headerView.titleEdit;
        } else {
            this.titleText = new TextView(this);
        }

        this.titleText = this.headerView.titleEdit;

        int layoutId = "cctv".equals("main")
                ? currentDevice.isLegacyIpcam()
                ? R.layout.layout_segmented_group_for_installers
                : R.layout.layout_segmented_group_basic
                : R.layout.layout_segmented_group_for_distributors;

        // The inflated layout carries the tab buttons and is added under relativeLayout1, the same
        // container later used as controlsLayout.
        getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.relativeLayout1));

        listView = (ListView) findViewById(R.id.listView);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);

        eventsRadio = (RadioButton) findViewById(R.id.eventButton);
        emptyClipsText = (TextView) findViewById(R.id.emptyPublicClipsText);
        clipChartButton = (LinearLayout) findViewById(R.id.clipChartButton);
        clipChartText = (TextView) findViewById(R.id.clipChartText);

        calendarButton = (ImageView) findViewById(R.id.calendar);

        talkBackLayout = (RelativeLayout) findViewById(R.id.talkBackLayout);
        repeatSwitch = (Switch) findViewById(R.id.repeatSwitch);
        micButton = (RelativeLayout) findViewById(R.id.micButton);
        pressButtonText = (TextView) findViewById(R.id.pressButtonText);
        talkProgressBar = (ProgressBar) findViewById(R.id.talkProgressBar);
        talkButtonProgressBar = (ProgressBar) findViewById(R.id.progressBarTalkButton);
        micButtonText = (TextView) findViewById(R.id.micButtonText);

        facebookGoLiveButton = (ImageView) findViewById(R.id.facebookGoLive);

        thumbnailView = (ImageView) findViewById(R.id.imageView1);
        statusOverlayText = (TextView) findViewById(R.id.textView1);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        statusText = (TextView) findViewById(R.id.statusText);

        batteryPlug = (ImageView) findViewById(R.id.plug);
        batteryIcon = (ImageView) findViewById(R.id.batterylevel);
        batteryText = (TextView) findViewById(R.id.batteryLevelPercentage);

        settingsCog = (ImageView) findViewById(R.id.settingsCog);

        backgroundLayout = (RelativeLayout) findViewById(R.id.background);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        controlsLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        calendarContainer = (RelativeLayout) findViewById(R.id.relativeLayout12);

        calendarDateText = (TextView) findViewById(R.id.calendarDate);
        calendarDateText.setText("");

        prevDateButton = (ImageButton) findViewById(R.id.prevDateButton);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateButton);
        cancelDateButton = (ImageButton) findViewById(R.id.cancelButton);

        hidingEventsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutHidingEvents);
        hidingEventsText = (TextView) findViewById(R.id.textViewHidingEvents);

        // Start with the loading bar and the thumbnail:
        loadingBar.setVisibility(View.VISIBLE);
        // The thumbnail and loading bar stay up until the player reports its first frame in
        // notifyPlaybackStarted, which hides them for video.
        thumbnailView.setVisibility(View.VISIBLE);

        // Set the thumbnail right away:
        thumbnailView.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
        // The nocamera image shows until the real thumbnail loads, and stays if loading fails.
        thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.nocamera));

        // Thumbnail URL layout: server, then getthumb, device id, thumbnail name and auth token as
        // path segments. refreshThumbnail builds the same form.
        String thumbUrl = currentDevice.serverAddress + "/getthumb/" + currentDevice.deviceId + "/"
                + currentDevice.lastThumbnail + "/" + AccountManager.instance.authToken;
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        ImageView imageView = thumbnailView;
        // Missing or failed images fall back to nocamera, the loader sends the default headers,
        // and caching in memory and on disk lets a return visit show the last thumbnail at once.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.nocamera);
        options.showImageOnFail(R.drawable.nocamera);
        options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
        options.delayBeforeLoading(0);
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        imageLoader.displayImage(thumbUrl, imageView, options.build());

        // Update the battery indicator for the first time, showing that it's not online:
        AppUtils.updateBatteryIcons(this,
                batteryPlug,
                batteryIcon,
                true,
                batteryText,
                -1, currentDevice.batteryLevel,
                currentDevice.mainsPowered,
                currentDevice.stalePower);

        // The SDK is initialised before the callback manager is made and the login callback
        // registered below, so Facebook calls made later on this screen find it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookCallbacks = new CallbackManagerImpl();

        if (!"cctv".equals("main") || lockPortrait()) {
            segmentedGroup.setTintColor(Color.DKGRAY);
        }

        if (pressButtonText != null) {
            pressButtonText.setTypeface(museoSans300Font);
        }

        if (talkProgressBar != null) {
            talkProgressBar.setMax(100);
        }

        if (clipChartText != null) {
            clipChartText.setTypeface(museoSans300Font);
        }

        if (emptyClipsText != null) {
            emptyClipsText.setTypeface(museoSans300Font);
        }

        // The session is created before setupControls because the go-live click handler wired
        // there reads its state and tokens.
        facebookLive = FacebookLiveSession.create(currentDevice, "", "", "EVERYONE", "REGULAR", this);

        // setupControls needs the views found above; it swallows its own exceptions, so a failure
        // there does not stop the rest of onCreate.
        setupControls();

        resetScrollPositions();

        startStream("live", deviceSettings);

        // The date bar starts collapsed with the clear calendar icon; reloadEventsForDate switches
        // to the other icon when a date is picked.
        hideCalendarControls();

        ((ImageView) findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);

        // The go-live button starts hidden; updateStatus later posts a visibility for it that
        // depends on the camera being live and not legacy.
        this.facebookGoLiveButton.setVisibility(View.INVISIBLE);

        // On success the login token is stored and the old destinations are dropped so they are
        // fetched again, then missing permissions are checked. Cancel marks the session STOPPED.
        // On error the permission step is retried only if the SDK already holds a token.
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult o) {
                LoginResult result = o;

                if (result.getAccessToken().getToken() != null) {
                    facebookLive.accessToken = result.getAccessToken().getToken();
                }
                if (!facebookLive.destinations.isEmpty()) {
                    facebookLive.destinations.clear();
                }
                requestFacebookPermissions();
            }

            @Override
            public void onCancel() {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.STOPPED;
            }

            @Override
            public void onError(FacebookException error) {
                new StringBuilder("Facebook login error: ").append(error.toString());
                if (AccessToken.getCurrentAccessToken() != null) {
                    requestFacebookPermissions();
                }
            }
        });

        // Both settings callbacks simply redraw the screen through updateUi, which posts to the UI
        // thread, so they may arrive on any thread.
        deviceSettings = new CameraSettingsManager(currentDevice, this, new CameraSettingsManager.SettingsListener() {
            @Override
            public void onSettingsResult(boolean queued) {
                updateUi();
            }

            @Override
            public void onSettingsReady() {
                updateUi();
            }
        });

        // The false argument is passed to loadSettings here; the cog handler passes true for its
        // own one-off load.
        deviceSettings.loadSettings(false);

        // The session shares this settings manager so it can start a LiveCommandTask when the
        // status thread finds the camera already streaming.
        facebookLive.deviceSettings = deviceSettings;
        // Clears any Facebook UI left from before and attaches the session to the current device.
        resetLiveSession();

        // The status thread's first pass also starts the first FetchEventsTask, which fills the
        // list.
        startStatusThread();

        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Called whenever the device's lists are emptied, so the next rebuilt adapter starts at the
     * top.
     */
    final void resetScrollPositions() {
        this.eventsScrollPosition = 0;
        this.clipsScrollPosition = 0;
    }

    /**
     * Wires the list, header, tabs and buttons to their handlers. Any exception is caught for the
     * whole block, so one missing view stops the remaining wiring here but not onCreate.
     */
    private void setupControls() {
        try {
            int cloudRecordingCount = 0;
            isFirstLoad = false;

            // The refresh spinner cycles through these four colours.
            swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            titleText.setTypeface(museoSans300Font);
            titleText.setText(AccountManager.instance.truncate(currentDevice.username, 24));

            // The activity is passed as the swipe listener's callback, and the touch listener is
            // put on the list.
            swipeTouchListener = new SwipeDismissTouchListener(listView, this);
            listView.setOnTouchListener(swipeTouchListener);

            hintText = (TextView) findViewById(R.id.hint);
            if (hintText != null) {
                hintText.setTypeface(museoSans100Font);
            }

            // toggle would uncheck an already checked button, so it is only called when the events
            // tab is not yet checked.
            if (!eventsRadio.isChecked()) {
                eventsRadio.toggle();
            }

            // Count the cameras with cloud recording enabled:
            for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
                // storable marks a device with cloud recording; the count sets which banner text
                // is used.
                if (AccountManager.instance.devices.get(i).storable) {
                    cloudRecordingCount++;
                }
            }

            // Picks the banner text from the subscription limit: a limit of 0 or less gives the
            // contact-installer text; a limit above the count, say 3 slots with 2 storable
            // devices, gives the not-enabled text; a full plan, say 2 of 2, gives the to-enable
            // text.
            if (AccountManager.instance.subscription.maxDevices <= 0) {
                hidingEventsText.setText(R.string.contact_installer_cloud_recording);
            } else if (AccountManager.instance.subscription.maxDevices > 0
                    && AccountManager.instance.subscription.maxDevices > cloudRecordingCount) {
                hidingEventsText.setText(R.string.cloud_recording_not_enabled);
            } else {
                hidingEventsText.setText(R.string.to_enable_cloud_recording);
            }

            // If not a cloud recording camera then show the message:
            if (currentDevice.storable) {
                // The banner is shown only for a device without cloud recording.
                hidingEventsLayout.setVisibility(View.INVISIBLE);
            } else {
                hidingEventsLayout.setVisibility(View.VISIBLE);
            }

            // With settings already loaded, a tap opens settings. Otherwise motionEnabled serves
            // as a guard: while false, codes 2, 9 or 1 show the offline dialog, and any other code
            // sets it true, loads settings and opens the screen when the result comes back. A tap
            // while it is true does nothing.
            settingsCog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDevice2().loaded) {
                        startActivity(new Intent(ActivityCoverFlowStream.this, ActivitySettingsNew.class).putExtra("menuScreen", 0));
                    } else if (!getDevice2().motionEnabled) {
                        // Check if the device is offline, or its status was not yet loaded:
                        if (getDevice2().statusCode == 2
                                || getDevice2().statusCode == 9 || getDevice2().statusCode == 1) {
                            getDevice2().motionEnabled = false;
                            showDialog(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.device_offline),
                                    AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.device_offline),
                                    4);
                        } else {
                            getDevice2().motionEnabled = true;

                            new CameraSettingsManager(getDevice2(), ActivityCoverFlowStream.this, new CameraSettingsManager.SettingsListener() {
                                @Override
                                public void onSettingsResult(boolean queued) {
                                    // A queued result does not open settings; either way the guard
                                    // is cleared so the next tap can try again.
                                    if (!queued) {
                                        startActivity(
                                                new Intent(ActivityCoverFlowStream.this, ActivitySettingsNew.class)
                                                        .putExtra("menuScreen", 0));
                                    }
                                    getDevice2().motionEnabled = false;
                                }

                                @Override
                                public void onSettingsReady() {
                                }
                            }).loadSettings(true);
                        }
                    }
                }
            });

            // Entering edit mode makes the title editable, hooks the keyboard action and shows the
            // soft keyboard. The action handler may apply the new name on a worker thread and
            // always leaves edit mode afterwards.
            headerEditListener = new ActivityCoverFlowStream$RenameClickListener(this) {
                @Override
                public void onEditModeEnabled() {
                    headerView.setTitleEditable(true);

                    headerView.titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The rename, the blocking login and the settings send run off the UI
                            // thread; only leaving edit mode is posted back to it.
                            new Thread() {
                                @Override
                                public void run() {

                                    if (!AppUtils.isSubscriptionActive()) {
                                        // Show the loading window:
                                        showDialog("", "", 13);

                                        // Update the title:
                                        AppUtils.updatePhoneName(getDevice2().deviceId, headerView.titleEdit.getText().toString());

                                        // Update the local settings, and sync:
                                        AccountManager.instance.login();
                                        // The local DeviceName and LastSetBy values are committed
                                        // first, then just those two keys are sent to the camera.
                                        if (deviceSettings != null) {
                                            deviceSettings.prefsEditor.putString("DeviceName", headerView.titleEdit.getText().toString());
                                            deviceSettings.prefsEditor.putString("LastSetBy", deviceSettings.getDeviceName());
                                            deviceSettings.prefsEditor.commit();

                                            deviceSettings.sendSettings(new String[]{"DeviceName", "LastSetBy"});
                                        }

                                        dismissDialog();
                                    }

                                    // Leave edit mode, whether the title was applied or not:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerView.setTitleEditable(false);
                                            titleText.setText(headerView.titleEdit.getText().toString());
                                        }
                                    });
                                }
                            }.start();

                            // Returns true for every action id, so the keyboard event is always
                            // consumed and the rename thread starts once per action.
                            return true;
                        }
                    });

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(headerView.titleEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            };
            headerView.renameListener = headerEditListener;

            // Made once and reused for every event tap; on the clips tab taps go to openClipEditor
            // instead.
            final EventItemClickListener eventItemClickListener = new EventItemClickListener(ActivityCoverFlowStream.this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An event opens in the event viewer; a clip opens in the clip editor.
                    if (currentTab == 0) {
                        eventItemClickListener.onItemClick(parent, view, position, id);
                    } else {
                        openClipEditor(position);
                    }
                }
            });

            // Pull-to-refresh refetches with isRefresh true, keeping the adapters and only
            // updating the visible list.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new FetchEventsTask(true).execute(new String[0]);
                }
            });

            // Switching to the events or clips tab fetches with isRefresh false, which rebuilds both
            // adapters and reapplies the saved scroll position for the new tab.
            segmentedGroup.setOnCheckedChangeListener(new TabCheckedListener(ActivityCoverFlowStream.this));

            // One button with three outcomes: while streaming it shows the stats, with no login
            // token it shows the intro popup, and otherwise it asks for the creation popup and
            // starts the live flow.
            if (facebookGoLiveButton != null) {
                facebookGoLiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (facebookLive.state == FacebookLiveSession.FacebookLiveState.STREAMING) {
                            showFacebookLiveStats();
                        } else if (facebookLive.accessToken == null) {
                            showFacebookIntroPopup();
                        } else {
                            isDestinationPopupRequested = true;
                            startFacebookLive();
                        }
                    }
                });
            }

            if (calendarButton != null) {
                calendarButton.setOnClickListener(new ActivityCoverFlowStream$40(ActivityCoverFlowStream.this));
            }

            if (!"cctv".equals("main") || lockPortrait()) {
                backgroundLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                contentLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                controlsLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                segmentedGroup.setTintColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_dark_grey));
            }
        } catch (Exception e) {
            new StringBuilder("Failed to set screen. ").append(e.toString());
        }
    }

    /**
     * Handles request code 0, the microphone. On grant, the list, hint and empty-clip prompts are
     * hidden and the talk controls replace them. On denial, or an empty result from a cancelled
     * request, the settings dialog shows only when shouldShowRequestPermissionRationale returns
     * false, which is the case after the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    swipeRefresh.setVisibility(View.GONE);
                    if (hintText != null) {
                        hintText.setVisibility(View.GONE);
                    }
                    emptyClipsText.setVisibility(View.GONE);
                    clipChartButton.setVisibility(View.GONE);
                    showTalkButton();
                    break;
                }
                if (!shouldShowRequestPermissionRationale(audioPermissions[0])) {
                    AnalyticsLogger.logPopup("device_dtls_talk_perm_p");
                    showDialog(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.microphone_access),
                            AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.requires_access_microphone),
                            0);
                }
                break;
            default:
                break;
        }
    }

    //region facebook

    final void startFacebookLive() {
        // With both a user token and a page token, login is skipped: the state becomes
        // AUTHENTICATED and onGoLiveRequested runs. Otherwise the state becomes AUTHENTICATING and
        // login with publish permissions starts, and its result arrives through onActivityResult
        // in the callback from onCreate. A STREAMING state is never overwritten, so a running
        // stream keeps its state.
        if (facebookLive.accessToken != null && facebookLive.pageAccessToken != null) {
            if (facebookLive.state != FacebookLiveSession.FacebookLiveState.STREAMING) {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.AUTHENTICATED;
            }
            onGoLiveRequested();
        } else {
            if (facebookLive.state != FacebookLiveSession.FacebookLiveState.STREAMING) {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.AUTHENTICATING;
            }
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(new String[]{"publish_video", "manage_pages", "publish_pages"}));
        }
    }

    /**
     * Shows the bubble popup for caption and destination. facebookLive.destinations must hold at
     * least one entry, because the first is shown and preselected. The wheel lists each
     * destination as type: name, and picking one updates the label and selectedDestination. Go
     * Live saves the caption, shows a progress dialog and starts StartStreamTask only when a page
     * token and a destination exist.
     */
    final void showLiveStreamCreationPopup() {
        // Any earlier bubble is closed first so only one popup window is open and popupWindow
        // refers to it.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

        this.popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.custom_facebook_live_stream_creation_popup, null);
        this.popupWindow = com.daasuu.bl.BubblePopupHelper.create(this, this.popupLayout);
        // Focusable so the caption field can take the keyboard.
        this.popupWindow.setFocusable(true);

        final ImageView goLiveButton = (ImageView) this.popupLayout.findViewById(R.id.go_live_button);
        final EditText captionText = (EditText) this.popupLayout.findViewById(R.id.edit_text_box);
        final TextView destinationText = (TextView) this.popupLayout.findViewById(R.id.destination_text);
        this.popupWindow.showAtLocation(goLiveButton, Gravity.CENTER_HORIZONTAL, 0, 0);

        this.destinationPicker = new OptionsPickerView<>(this);
        final ArrayList<FacebookDestination> destinations = this.facebookLive.destinations;
        ArrayList<String> destinationStrings = new ArrayList<>();

        // The underline comes from the HTML u tag, rendered by Html.fromHtml.
        destinationText.setText(Html.fromHtml(destinations.get(0).type + ": <u>" + destinations.get(0).name + "</u>"));
        for (FacebookDestination destination : destinations) {
            destinationStrings.add(destination.type + ": " + destination.name);
        }

        this.destinationPicker.setPicker(destinationStrings);

        // Turn off cycling on all wheels:
        com.bigkoo.pickerview.view.WheelOptions<String> wheelOptions = this.destinationPicker.wheelOptions;
        // Non-cyclic wheels stop at the ends instead of wrapping from the last destination back to
        // the first.
        wheelOptions.wv_option1.setCyclic(false);
        wheelOptions.wv_option2.setCyclic(false);
        wheelOptions.wv_option3.setCyclic(false);

        // Select the first option on all wheels:
        com.bigkoo.pickerview.view.WheelOptions<String> selectOptions = this.destinationPicker.wheelOptions;
        // Every wheel is set back to index 0 so the wheel agrees with the label and
        // selectedDestination set below; with linkage, the second and third wheels first get the
        // first option's sub-lists.
        if (selectOptions.linkage) {
            if (selectOptions.mOptions2Items != null) {
                selectOptions.wv_option2.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(selectOptions.mOptions2Items.get(0)));
                selectOptions.wv_option2.setCurrentItem(0);
            }
            if (selectOptions.mOptions3Items != null) {
                selectOptions.wv_option3.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(selectOptions.mOptions3Items.get(0).get(0)));
                selectOptions.wv_option3.setCurrentItem(0);
            }
        }
        selectOptions.wv_option1.setCurrentItem(0);
        selectOptions.wv_option2.setCurrentItem(0);
        selectOptions.wv_option3.setCurrentItem(0);

        this.facebookLive.selectedDestination = destinations.get(0);
        this.destinationPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int position, int option2, int options3) {
                // Undoes showDestinationWheel, which turned off focus and outside touch while the
                // wheel was up.
                if (ActivityCoverFlowStream.this.popupWindow != null) {
                    ActivityCoverFlowStream.this.popupWindow.setFocusable(true);
                    ActivityCoverFlowStream.this.popupWindow.setOutsideTouchable(true);
                    ActivityCoverFlowStream.this.popupWindow.update();
                }
                // Unlike the first label, a picked destination's label goes through
                // AccountManager.truncate with 30.
                destinationText.setText(Html.fromHtml(AccountManager.instance.truncate(destinations.get(position).type + ": <u>" + destinations.get(position).name + "</u>", 30)));
                destinationText.setGravity(Gravity.CENTER_HORIZONTAL);
                ActivityCoverFlowStream.this.facebookLive.selectedDestination = destinations.get(position);
            }
        });
        // Closing the wheel without a pick also gives the popup back its focus and outside touch.
        this.destinationPicker.setOnDismissListener(new com.bigkoo.pickerview.listener.OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                if (ActivityCoverFlowStream.this.popupWindow != null) {
                    ActivityCoverFlowStream.this.popupWindow.setFocusable(true);
                    ActivityCoverFlowStream.this.popupWindow.setOutsideTouchable(true);
                    ActivityCoverFlowStream.this.popupWindow.update();
                }
            }
        });
        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logButtonClick("device_dtls_fblive_start_b");
                if (facebookLive != null && facebookGoLiveButton != null && captionText != null) {
                    String caption = captionText.getText().toString();
                    facebookLive.caption = caption;
                    // Both buttons stay unclickable until a stream callback (started, connected,
                    // stopped or reset) makes the go-live button clickable again, which blocks
                    // double starts.
                    goLiveButton.setClickable(false);
                    facebookGoLiveButton.setClickable(false);
                    showDialog("", "", 3);
                    FacebookLiveSession facebookLiveSession = facebookLive;
                    // With no page token or no destination, the dialog is already shown but no
                    // task starts.
                    if (facebookLiveSession.pageAccessToken != null && facebookLiveSession.selectedDestination != null) {
                        facebookLiveSession.state = FacebookLiveSession.FacebookLiveState.STARTING;
                        facebookLiveSession.new StartStreamTask().execute(new String[0]);
                    }
                    // The wheel may still be open over the popup, so it is closed once Go Live is
                    // handled.
                    if (ActivityCoverFlowStream.this.destinationPicker.isShowing()) {
                        ActivityCoverFlowStream.this.destinationPicker.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Explains Facebook Live with a login button; pressing it marks the creation popup as
     * requested, so that popup appears once login and authentication finish.
     */
    private void showFacebookIntroPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        this.popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.custom_facebook_live_intro_popup, null);
        this.popupWindow = com.daasuu.bl.BubblePopupHelper.create(this, this.popupLayout);
        ImageView loginButton = (ImageView) this.popupLayout.findViewById(R.id.login_with_fb_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDestinationPopupRequested = true;
                startFacebookLive();
            }
        });
        this.popupWindow.showAtLocation(loginButton, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The stats appear in dialog type 18, and updateFacebookStatsText fills it only while that
     * type is the current dialog.
     */
    private void showFacebookLiveStats() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        showDialogWithListener("", "", 18, new ActivityCoverFlowStream$6(this));
    }

    /**
     * FacebookLiveSession supplies the permissions still needed; a null array does nothing.
     */
    private void requestFacebookPermissions() {
        String[] requiredPermissions = FacebookLiveSession.getRequiredPermissions();
        if (requiredPermissions != null) {
            // When the first entry is empty, the id and name profile request runs asynchronously
            // and the session's callback carries on; otherwise login runs again, asking for
            // exactly the listed permissions.
            if (requiredPermissions[0].equals("")) {
                // All permissions granted: request the user's id and name:
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), facebookLive.createProfileCallback());
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(requiredPermissions));
            }
        }
    }

    /**
     * Called in onCreate and every onResume, so the Facebook UI is cleared and the session follows
     * whichever device is current.
     */
    void resetLiveSession() {
        onFacebookLiveReset();
        facebookLive.attach(currentDevice);
    }

    /**
     * Turns off the popup's focus and outside touch while the wheel shows so the wheel gets the
     * touches; its select and dismiss listeners turn them back on. destinationPicker must already
     * exist, so showLiveStreamCreationPopup has to run first.
     */
    public void showDestinationWheel(View view) {
        if (this.popupWindow != null) {
            this.popupWindow.setFocusable(false);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.update();
        }
        this.destinationPicker.show();
    }

    /**
     * The creation popup opens only when a button asked for it, and the flag is cleared right
     * after. Whichever branch runs, a LiveCommandTask is started on deviceSettings.
     */
    @Override
    public final void onGoLiveRequested() {
        if (this.isDestinationPopupRequested) {
            showLiveStreamCreationPopup();
            this.isDestinationPopupRequested = false;
        } else if (this.isSettingsReturn) {
            this.isSettingsReturn = false;
        }
        deviceSettings.new LiveCommandTask().execute();
    }

    /**
     * Rebuilds the wheel text as type: name; an empty list, or a wheel not yet made, leaves the
     * wheel untouched.
     */
    @Override
    public final void onDestinationsUpdated() {
        ArrayList<FacebookDestination> destinations = this.facebookLive.destinations;
        ArrayList<String> destinationStrings = new ArrayList<>();
        for (FacebookDestination destination : destinations) {
            destinationStrings.add(destination.type + ": " + destination.name);
        }
        if (!destinationStrings.isEmpty() && this.destinationPicker != null) {
            this.destinationPicker.setPicker(destinationStrings);
        }
    }

    /**
     * Shows the live icon, makes the button clickable again after Go Live disabled it and closes
     * the creation popup, all on the UI thread, then logs and shows the started dialog.
     */
    @Override
    public final void onFacebookStreamStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (facebookGoLiveButton != null) {
                    facebookGoLiveButton.setImageResource(R.drawable.fb_live_on);
                    facebookGoLiveButton.setClickable(true);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        AnalyticsLogger.logPopup("device_dtls_fblive_started_p");
        showDialog(AppUtils.getLocalizedString(this, R.string.live_stream_started), AppUtils.getLocalizedString(this, R.string.now_streaming_to_facebook), 4);
    }

    /**
     * z true means the stream stopped: a dialog and the off icon follow. z false means stopping
     * failed: an error dialog shows and the icon stays. The button is made clickable again in both
     * cases.
     */
    @Override
    public final void onFacebookStreamStopped(boolean z) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (facebookGoLiveButton != null) {
                    facebookGoLiveButton.setClickable(true);
                }
            }
        });
        if (z) {
            AnalyticsLogger.logPopup("device_dtls_fblive_stopped_p");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.live_stream_stopped), AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.no_longer_streaming_facebook), 4);
                    if (facebookGoLiveButton != null) {
                        facebookGoLiveButton.setImageResource(R.drawable.fb_live_off);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            // Here the icon and popup are left unchanged, since the stream may still be running.
            AnalyticsLogger.logPopup("device_dtls_fblive_stop_err_p");
            showDialog(AppUtils.getLocalizedString(this, R.string.error), AppUtils.getLocalizedString(this, R.string.unable_stop_facebook_live), 0);
        }
    }

    /**
     * Only logs and reports the failure; the button stays unclickable until another callback, such
     * as a reset, enables it.
     */
    @Override
    public final void onFacebookStreamStartFailed() {
        AnalyticsLogger.logPopup("device_dtls_fblive_start_err_p");
        showDialog(AppUtils.getLocalizedString(this, R.string.error), AppUtils.getLocalizedString(this, R.string.problem_sending_stream_facebook), 0);
    }

    /**
     * Used when the status thread finds the camera already streaming: shows the on icon and makes
     * the button clickable.
     */
    @Override
    public final void onFacebookStreamConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (facebookGoLiveButton != null) {
                    facebookGoLiveButton.setImageResource(R.drawable.fb_live_on);
                    facebookGoLiveButton.setClickable(true);
                }
            }
        });
    }

    /**
     * Returns the Facebook UI to idle on the UI thread: closes the popup, closes the stats dialog
     * only if the current dialog is type 18, dismisses any progress dialog and restores the off
     * icon with the button clickable.
     */
    @Override
    public final void onFacebookLiveReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (dialogFragment != null && dialogFragment.isVisible() && dialogFragment.getArguments().getInt("type") == 18) {
                    dialogFragment.dismiss();
                }
                dismissDialog();
                if (facebookGoLiveButton != null) {
                    facebookGoLiveButton.setImageResource(R.drawable.fb_live_off);
                    facebookGoLiveButton.setClickable(true);
                }
            }
        });
    }

    /**
     * Expects Integer values under four keys. A null map keeps the last counts but still refreshes
     * the dialog text.
     */
    @Override
    public final void onFacebookStatsReceived(Map map) {
        if (map != null) {
            Integer totalComments = (Integer) map.get("total_comments");
            Integer totalLikes = (Integer) map.get("total_likes");
            Integer totalViews = (Integer) map.get("total_views");
            Integer liveViews = (Integer) map.get("live_views");
            this.commentCount = totalComments.toString();
            this.likeCount = totalLikes.toString();
            this.viewCount = totalViews.toString();
            this.liveViewCount = liveViews.toString();
            this.hasFacebookStats = true;
        }
        updateFacebookStatsText();
    }

    @Override
    public final void onFacebookLoginRequested() {
        startFacebookLive();
    }

    /**
     * Updates the stats only while dialogFragment holds a type 18 dialog; a NullPointerException
     * from a missing view is caught, so a dialog that is closing does not crash the update. The
     * view count fills the %s in its string with replace rather than format.
     */
    final void updateFacebookStatsText() {
        if (dialogFragment.getArguments().getInt("type") == 18) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((TextView) dialogFragment.content.findViewById(R.id.comments_text)).setText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.comments) + " " + commentCount);
                        ((TextView) dialogFragment.content.findViewById(R.id.total_viewers_text)).setText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.value_views).replace("%s", viewCount));
                        ((TextView) dialogFragment.content.findViewById(R.id.live_viewers_text)).setText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.live_viewers) + " " + liveViewCount);
                        ((TextView) dialogFragment.content.findViewById(R.id.likes_text)).setText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.likes) + " " + likeCount);
                    } catch (NullPointerException e) {
                        e.toString();
                    }
                }
            });
        }
    }

    //endregion

    //region networking
    private void stopStatusThread() {
        // Clearing running ends the loop at its next check, and interrupt cuts short a sleep at
        // once; the loop catches the resulting exception and then sees running is false. Setting
        // the field to null lets callbacks tell that no poller is running.
        if (statusThread != null) {
            statusThread.running = false;
            statusThread.interrupt();
            statusThread = null;
        }
    }

    /**
     * onCreate, onResume and onWentOnline all call this; stopping first means a second poller
     * never runs next to the old one, and each new thread starts with firstRun true and so
     * refetches events.
     */
    private void startStatusThread() {
        stopStatusThread();
        statusThread = new StatusThread();
        statusThread.start();
    }
    //endregion

    private void startPlayback(final boolean start, final boolean stills) {
        // start true opens a live player unless one is already open; start false stops playback.
        // stills true keeps the thumbnail in front for still images, stills false shows the
        // player's video. All work runs on the UI thread because it touches the player and views.
        runOnUiThread(new Runnable() {
            // Reached from the player's callback thread, so it posts to the UI thread: it hides
            // the loading bar, shows the player for video or the thumbnail for stills, sets the
            // status text and logs the playback.
            private void notifyPlaybackStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("Playback started. ").append(player.hashCode());
                        loadingBar.setVisibility(View.GONE);
                        if (!stills) {
                            thumbnailView.setVisibility(View.GONE);
                            if (player != null) {
                                player.setVisibility(View.VISIBLE);
                            }
                        } else {
                            thumbnailView.setVisibility(View.VISIBLE);
                        }
                        setStatusText(stills
                                ? AppUtils.getLocalizedString(getApplicationContext(), R.string.live_stills)
                                : AppUtils.getLocalizedString(getApplicationContext(), R.string.live_video));
                        AnalyticsLogger.logPlayback(getDevice2().host);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    // Returning whenever a player is open and not Closed keeps a player that is
                    // still connecting from being opened again; an open player that is already
                    // Started only reports playback.
                    if (start) {
                        // If a player is already open, only report when it is playing:
                        if (player != null && player.getState() != MediaPlayer.PlayerState.Closed) {
                            if (player.getState() == MediaPlayer.PlayerState.Started) {
                                notifyPlaybackStarted();
                            }
                            return;
                        }

                        String url;
                        // LowLatencyViewing, which defaults to true, picks RTMPS on port 443;
                        // otherwise an HLS playlist over HTTPS is used. Both use the device's
                        // statusText as the host and its nickname as the stream name, with the
                        // auth token as a query parameter.
                        if (AppUtils.getPreferenceBooleanOrDefault("LowLatencyViewing",
                                new CameraSettingsManager(getDevice2(), ActivityCoverFlowStream.this, null).prefs, true)) {
                            url = "rtmps://"
                                    + getDevice2().statusText
                                    + ":443/pelvilor/"
                                    + getDevice2().nickname
                                    + "?userToken=" + AccountManager.instance.authToken;
                        } else {
                            url = "https://"
                                    + getDevice2().statusText
                                    + "/pelvilor/"
                                    + getDevice2().nickname
                                    + "/playlist.m3u8?userToken=" + AccountManager.instance.authToken;
                        }

                        // Converts player notify codes into screen changes; these callbacks arrive
                        // off the UI thread, so screen work is posted.
                        MediaPlayer.MediaPlayerCallback callback = new MediaPlayer.MediaPlayerCallback() {
                            @Override
                            public int Status(int notifyCode) {
                                new StringBuilder("PlayerNotifyCode is :").append(MediaPlayer.PlayerNotifyCodes.forValue(notifyCode));
                                // Unknown codes map to null and are ignored here, since a switch
                                // over a null enum would throw.
                                if (MediaPlayer.PlayerNotifyCodes.forValue(notifyCode) == null) {
                                    return 0;
                                }
                                switch (MediaPlayer.PlayerNotifyCodes.forValue(notifyCode)) {
                                    // The first surface acquire means a frame is shown: playback
                                    // is reported and the view tracker gets its showframe lap and
                                    // is sent once, then set to null.
                                    case VRP_SURFACE_ACQUIRE:
                                        notifyPlaybackStarted();
                                        if (viewTracker != null) {
                                            viewTracker.lap("showframe");
                                            viewTracker.started = true;
                                            viewTracker.send();
                                            viewTracker = null;
                                        }
                                        return 0;
                                    // Any stop notice closes the player and brings the thumbnail
                                    // back in front of it.
                                    case CP_STOPPED:
                                    case VDP_STOPPED:
                                    case VRP_STOPPED:
                                    case ADP_STOPPED:
                                    case ARP_STOPPED:
                                        new StringBuilder("Stopped. ").append(player.hashCode());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopPlayback("player_stopped");
                                                thumbnailView.setVisibility(View.VISIBLE);
                                                if (player != null) {
                                                    player.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                        return 0;
                                    // An open or play failure stops playback and, through the
                                    // fall-through, the disconnect case runs too. Setting lastMode
                                    // to null makes the next updateStatus see a mode change and
                                    // open the stream again.
                                    case CP_INIT_FAILED:
                                    case CP_CONNECT_FAILED:
                                    case CP_INTERRUPTED:
                                    case PLP_CLOSE_FAILED:
                                    case PLP_BUILD_FAILED:
                                    case PLP_PLAY_FAILED:
                                    case PLP_ERROR:
                                        new StringBuilder("onOpenError() ").append(player.hashCode());
                                        if (statusThread != null) {
                                            stopPlayback("player_error");
                                            statusThread.lastMode = null;
                                        }
                                        // Also handled as a playback error:
                                    case CP_ERROR_DISCONNECTED:
                                    case CP_ERROR_NODATA_TIMEOUT:
                                    case PLP_EOS:
                                        new StringBuilder("onPlaybackError() ").append(player.hashCode());
                                        if (statusThread != null) {
                                            stopPlayback("disconnected_or_end_of_stream");
                                            statusThread.lastMode = null;
                                        }
                                        return 0;
                                    default:
                                        return 0;
                                }
                            }

                            // Raw stream data is not used; the callback only returns 0.
                            @Override
                            public int OnReceiveData(ByteBuffer byteBuffer, int size, long pts) {
                                return 0;
                            }
                        };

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

                        // Creates the player if needed and opens it with the config and the
                        // callback above.
                        openPlayer(config, callback);

                        // One tracker per view attempt: a player opened while a tracker is still
                        // live keeps the first one, so its timing starts from the first open.
                        if (viewTracker == null) {
                            viewTracker = new EventTimer(ActivityCoverFlowStream.this);
                            viewTracker.init("view_live");
                            viewTracker.timeOffset = 0.0d;

                            JSONObject viewDetails = new JSONObject();
                            try {
                                viewDetails.put("device", getDevice2().host);
                            } catch (JSONException ex) {
                            }
                            // The device host is attached so each view event names its camera.
                            viewTracker.extras = viewDetails;

                            viewTracker.start();
                        }
                    } else {
                        // start false closes the player with the manual-stop reason.
                        stopPlayback("stopped_manually");
                    }

                    // For video the thumbnail stays up and the loading bar shows while starting,
                    // until notifyPlaybackStarted swaps in the player; for stills the player is
                    // hidden and the still status is set straight away.
                    if (!stills) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(start ? View.VISIBLE : View.GONE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        thumbnailView.setVisibility(View.VISIBLE);
                        if (player != null) {
                            player.setVisibility(View.GONE);
                        }

                        setStatusText(stills
                                ? AppUtils.getLocalizedString(getApplicationContext(), R.string.live_stills)
                                : AppUtils.getLocalizedString(getApplicationContext(), R.string.live_video));
                        AnalyticsLogger.logPlayback(getDevice2().host);
                    }
                } catch (Exception e) {
                    new StringBuilder("Failed to handle media stream: ").append(e.toString());
                }
            }
        });
    }

    /**
     * Lazy creation puts the player into main_media_frame only once, and later opens reuse that
     * view. Posting keeps the view work on the UI thread when called from elsewhere.
     */
    private void openPlayer(final MediaPlayerConfig config, final MediaPlayer.MediaPlayerCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new player is made and added to the frame only when none exists yet.
                if (player == null) {
                    player = new MediaPlayer(ActivityCoverFlowStream.this);
                    ((FrameLayout) findViewById(R.id.main_media_frame)).addView(player);
                }
                player.Open(config, callback);
            }
        });
    }

    /**
     * Acts only when no player exists or the player is Started; a player that is still connecting
     * or already closed is left alone.
     */
    private void stopPlayback(final String reason) {
        // Close is posted to the UI thread, while the tracker below is handled on the calling
        // thread.
        if (player == null || player.getState() == MediaPlayer.PlayerState.Started) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder("Closing: ").append(reason);
                    if (player != null) {
                        player.Close();
                    }
                }
            });
            // The tracker gets a cancel lap. The reason is added only while it runs, has not been
            // sent and holds at most 25 events: with 25 events it gets a 26th, with 26 it gets
            // none. It is then sent and dropped.
            if (this.viewTracker != null) {
                this.viewTracker.lap("cancel");
                EventTimer tracker = this.viewTracker;
                if (tracker.running && !tracker.sent && tracker.events.size() <= 25) {
                    JSONObject reasonEvent = new JSONObject();
                    try {
                        reasonEvent.put("reason", reason);
                    } catch (JSONException e) {
                    }
                    tracker.events.add(reasonEvent);
                }
                this.viewTracker.send();
                this.viewTracker = null;
            }
        }
    }

    /**
     * Shows the thumbnail instead of the player and hides the loading bar; updateStatus uses it
     * whenever the status code is not 4.
     */
    private void showStoppedState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Nothing loads while the server URL, thumbnail path or camera UID is null, and the last image
     * stays. In a stills mode the view shows the camera's stills, which the status thread loads.
     */
    private void refreshThumbnail() {
        final ImageView imageView = thumbnailView;
        final boolean stills = "stills".equalsIgnoreCase(currentDevice.stillMode) || "audio_stills".equalsIgnoreCase(currentDevice.stillMode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
                // Uses the same URL form and options as onCreate, so a thumbnail name seen before
                // is served from the memory or disk cache.
                if (!stills && currentDevice.serverAddress != null && currentDevice.lastThumbnail != null && currentDevice.deviceId != null) {
                    String selectedCameraThumbUrl = currentDevice.serverAddress
                            + "/getthumb/" + currentDevice.deviceId + "/" + currentDevice.lastThumbnail
                            + "/" + AccountManager.instance.authToken;

                    DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
                    options.showImageForEmptyUri(R.drawable.nocamera);
                    options.showImageOnFail(R.drawable.nocamera);
                    options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
                    options.delayBeforeLoading(0);
                    options.cacheInMemory(true);
                    options.cacheOnDisk(true);
                    imageLoader.displayImage(selectedCameraThumbUrl, imageView, options.build());
                }
            }
        });
    }

    //region Activity Overrides
    @Override
    public void onResume() {
        // Undoes onPause: keeps the screen on while visible, shows the loading bar, refreshes the
        // current tab from the device's data, then reattaches the live session, restarts the
        // poller and asks for the live stream again.
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (statusOverlayText != null) {
            statusOverlayText.setVisibility(View.GONE);
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // Only the visible tab is refreshed; the other is rebuilt when its tab is chosen.
        if (this.currentTab == 0) {
            AppUtils.refreshListAdapter(this, this.eventItems, (ArrayList) currentDevice.events, this.eventsAdapter, this.listView);
        } else if (this.currentTab == 1) {
            AppUtils.refreshListAdapter(this, this.clipItems, currentDevice.streams, this.clipsAdapter, this.listView);
        }

        resetLiveSession();
        startStatusThread();
        startStream("live", deviceSettings);
    }

    /**
     * Stops the poller so no status work runs in the background, pauses the player and closes it
     * if it is Started, and leaves title editing so half-typed text is not applied later.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopStatusThread();
        if (player != null) {
            player.onPause();
            stopPlayback("onPause()");
        }
        headerView.setTitleEditable(false);
    }

    /**
     * The player receives the activity's start and stop calls as the media SDK's view expects.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (player != null) {
            player.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.onStop();
        }
    }

    /**
     * Clears insertDisabled, which a date selection sets, and cancels both timers so a pending
     * date fetch does not run after the screen is gone, before the player is destroyed.
     */
    @Override
    public void onDestroy() {
        AppUtils.insertDisabled = false;
        if (dateTimer != null) {
            dateTimer.cancel();
        }
        if (clipsTimer != null) {
            clipsTimer.cancel();
        }
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    /**
     * The swipe listener checks this before starting a swipe.
     */
    @Override
    public final boolean isSwipeEnabled() {
        return !swipeDisabled;
    }

    /**
     * Deletes by list position. On the events tab each event is deleted through AppUtils with its
     * fileSize value and then removed locally. On the clips tab each clip is unshared through
     * EditClipTask, which copies its fields first, so clearing the flags afterwards does not
     * change the request. Any exception is caught and the rest are skipped.
     */
    @Override
    public final void deleteEvents(int[] pos) {
        try {
            if (currentTab == 0) {
                for (int i : pos) {
                    AppUtils.runDeleteEventsOnUi(this, currentDevice.events.get(i).fileSize, currentDevice, false);
                    currentDevice.events.remove(i);
                }

                AppUtils.refreshListAdapter(this, this.eventItems, (ArrayList) currentDevice.events, this.eventsAdapter, this.listView);
            } else if (currentTab == 1) {
                for (int i : pos) {
                    new EditClipTask(currentDevice.streams.get(i)).execute(new String[0]);

                    // Remove the shared icons:
                    currentDevice.streams.get(i).allowPelvilor = 0;
                    currentDevice.streams.get(i).shared = 0;
                    currentDevice.streams.remove(i);
                }

                // The refreshed clip list follows the device's streams list in its current order.
                AppUtils.refreshListAdapter(this, this.clipItems, currentDevice.streams, this.clipsAdapter, this.listView);
            }
        } catch (Exception e) {
            new StringBuilder("failed to dismiss event: ").append(e.toString());
        }
    }

    /**
     * Only the clips tab opens the editor. It copies the clip's fields into extras for the clip
     * creation screen, where a null title or the text null becomes empty, builds the still URL
     * from the clip id, and opens the screen with a slide-up animation.
     */
    @Override
    public final void openClipEditor(int position) {
        if (this.currentTab == 1) {
            // Pass the public clip details to ActivityPublicClipCreation:
            String logger = currentDevice.serverAddress;
            String uid = currentDevice.deviceId;
            String clipId = currentDevice.streams.get(position).clipId;
            long stTime = currentDevice.streams.get(position).startTime;
            long endTime = currentDevice.streams.get(position).endTime;
            int allowM = currentDevice.streams.get(position).allowPelvilor;
            int shared = currentDevice.streams.get(position).shared;
            String title = currentDevice.streams.get(position).title;
            if (title == null || title.equals("null")) {
                title = "";
            }
            String description = currentDevice.streams.get(position).description;
            String categoryId = currentDevice.streams.get(position).categoryId;
            int favourite = currentDevice.streams.get(position).favourite;

            // The splash image URL depends only on the clip id.
            String stillUrl = "https://clipcdn.pelvilor.com/clips/" + currentDevice.streams.get(position).clipId + "/splash.jpg";

            Intent editClipIntent = new Intent(
                    ActivityCoverFlowStream.this,
                    ActivityPublicClipCreation.class);

            editClipIntent.putExtra("uid", uid);
            editClipIntent.putExtra("logger", logger);
            editClipIntent.putExtra("clipId", clipId);
            editClipIntent.putExtra("startt", stTime);
            editClipIntent.putExtra("endt", endTime);
            editClipIntent.putExtra("stillUrl", stillUrl);
            editClipIntent.putExtra("allowPelvilor", allowM);
            editClipIntent.putExtra("shared", shared);
            editClipIntent.putExtra("title", title);
            editClipIntent.putExtra("description", description);
            editClipIntent.putExtra("categoryId", categoryId);
            editClipIntent.putExtra("favourite", favourite);

            startActivity(editClipIntent);
            overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        }
    }

    /**
     * On the events tab a confirmation is shown unless canShowEventPopUp, which defaults to true,
     * has been turned off; without it the row animates away at once. On the clips tab, clips
     * shared to the app and other clips each get their own unshare dialog.
     */
    @Override
    public final void onSwipeDismiss(final SwipeDismissTouchListener swipeListener, int position) {
        if (currentTab == 0) {
            if (AccountManager.instance.prefs.getBoolean("canShowEventPopUp", true)) {
                AnalyticsLogger.logPopup("device_dtls_delete_event_p");
                showDialogWithListener(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.event_delete_title),
                        AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.event_delete_message),
                        2, new PopupDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(int requestCode) {
                                // The dialog's result code and the dialog type 2 go to
                                // confirmDismiss, which completes or cancels the swipe.
                                swipeListener.confirmDismiss(requestCode, 2);
                            }

                            @Override
                            public void onShown() {
                            }
                        });
            } else {
                // Dismiss without notice:
                final View downView = swipeListener.downView;
                // The row view and position are read before the animation, since the listener's
                // fields change while it runs.
                final int downPosition = swipeListener.downPosition;
                // pendingCount goes up before the animation starts because performDismiss only
                // runs when it ends.
                ++swipeListener.pendingCount;
                // Slides the row out the way it was swiped, by the listener's swipe distance, and
                // fades it to transparent over the listener's duration.
                swipeListener.downView.animate()
                        .translationX(swipeListener.swipeLeft ? (float) swipeListener.swipeDistance : -swipeListener.swipeDistance)
                        .alpha(0.0F)
                        .setDuration(swipeListener.animDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                swipeListener.performDismiss(downView, downPosition);
                            }
                        });
                // Clears the listener's swipe state at once so a new swipe can begin while the row
                // is still animating.
                swipeListener.resetSwipe();
            }
        } else if (currentTab == 1) {
            // Clips shared to the app get the edit-unshare dialog (type 14), others the plain
            // unshare dialog (type 19). Both confirm with their unshare button.
            if (currentDevice.streams.get(position).allowPelvilor == 1) {
                showDialogWithListener(
                        AppUtils.getLocalizedString(
                                PelvilorApplication.getInstance(),
                                R.string.pelvilor_dismiss_listener_edit_unshare_text),
                        "",
                        14,
                        new PopupDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(int requestCode) {
                                swipeListener.confirmDismiss(requestCode, 14);
                            }

                            @Override
                            public void onShown() {
                            }
                        });
            } else {
                showDialogWithListener(
                        AppUtils.getLocalizedString(
                                PelvilorApplication.getInstance(),
                                R.string.unshare),
                        "",
                        19,
                        new PopupDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(int requestCode) {
                                swipeListener.confirmDismiss(requestCode, 14);
                            }

                            @Override
                            public void onShown() {
                            }
                        });
            }
        }
    }

    // An update is required if the device's firmware is older than the app version:
    private static boolean isUpdateRequired() {
        // Only non-legacy cameras whose token is neither null nor the text null are compared.
        // Missing version parts count as 0, and a non-numeric part throws NumberFormatException,
        // which is caught and gives false.
        boolean updateRequired = false;

        CameraDevice currentSelectedDevice = currentDevice;

        if (!currentSelectedDevice.isLegacyIpcam()) {

            String deviceFirmwareStr = currentSelectedDevice.token;
            String currentVersion = AppUtils.getAppVersionString();

            if (deviceFirmwareStr != null && !deviceFirmwareStr.equalsIgnoreCase("null")) {
                // Drop the build number, e.g. "4.0.37 (8420)":
                currentVersion = currentVersion.split("\\s+")[0];
                // Text after the first whitespace is dropped, then anything from the first open
                // bracket: firmware 4.1.9(77) becomes 4.1.9, and app 4.2.1 (900) becomes 4.2.1.
                deviceFirmwareStr = deviceFirmwareStr.split("\\s+")[0];
                deviceFirmwareStr = deviceFirmwareStr.split("\\(")[0];

                // Split on escaped dots into major, minor and patch; an app part is read only when
                // the firmware also has that part.
                String[] firmwareVersion = deviceFirmwareStr.split("\\.");
                String[] appVersion = currentVersion.split("\\.");

                try {
                    int minMajor = 0;
                    int minMinor = 0;
                    int minPatch = 0;
                    int major = 0;
                    int minor = 0;
                    int patch = 0;

                    if (firmwareVersion != null && appVersion != null) {
                        if (firmwareVersion.length > 0) {
                            if (appVersion.length > 0) {
                                minMajor = Integer.parseInt(appVersion[0]);
                            }
                            major = Integer.parseInt(firmwareVersion[0]);

                            if (firmwareVersion.length > 1) {
                                if (appVersion.length > 1) {
                                    minMinor = Integer.parseInt(appVersion[1]);
                                }
                                minor = Integer.parseInt(firmwareVersion[1]);
                                if (firmwareVersion.length > 2) {
                                    if (appVersion.length > 2) {
                                        minPatch = Integer.parseInt(appVersion[2]);
                                    }
                                    patch = Integer.parseInt(firmwareVersion[2]);
                                }
                            }
                        }
                    }

                    // Compared in order of importance. Firmware 4.1.9 against app 4.2.1: majors
                    // match and minor 1 is below 2, so an update is required. Firmware 5.0.0
                    // against app 4.2.1: major 5 is above 4, so no branch matches.
                    if (major < minMajor) {
                        updateRequired = true;
                    } else if ((minor < minMinor) && major <= minMajor) {
                        updateRequired = true;
                    } else if ((patch < minPatch) && minor <= minMinor && major <= minMajor) {
                        updateRequired = true;
                    }
                } catch (NumberFormatException e) {
                    new StringBuilder("NumberFormatException when checking version: ").append(e.toString());
                }
            }
        }
        return updateRequired;
    }

    /**
     * A token containing an a is judged against 4.5.0 only, any other token against 4.4.0 only,
     * both through AppUtils.isVersionNewer; the && pairs bind before the ||.
     */
    static boolean supportsTalkBack(CameraDevice camera) {
        String firmwareVersion = camera.token;
        boolean atLeast450 = AppUtils.isVersionNewer(firmwareVersion, "4.5.0");
        boolean atLeast440 = AppUtils.isVersionNewer(firmwareVersion, "4.4.0");
        boolean newAudio = camera.token != null && camera.token.contains("a");
        return atLeast450 && newAudio || atLeast440 && !newAudio;
    }

    /**
     * Runs after microphone permission is granted: the list area gives way to the talk layout and
     * the repeat switch.
     */
    final void showTalkButton() {
        swipeRefresh.setVisibility(View.GONE);
        talkBackLayout.setVisibility(View.VISIBLE);
        repeatSwitch.setVisibility(View.VISIBLE);

        View micView = micButton;
        // A new recorder is made on each call. Holding the button records, and the recording is
        // uploaded to the camera when it is released.
        final TalkbackRecorder audioRecorder = new TalkbackRecorder(MediaRecorder.AudioSource.MIC);
        audioRecorder.setListener(new TalkbackRecorderListener(this));
        micView.setOnTouchListener(new TalkButtonTouchListener(this, audioRecorder));
    }

    /** Logs an analytics event of the talk button. */
    public static void logEvent(ActivityCoverFlowStream stream, String event) {
        AnalyticsLogger.logCustomEvent(event);
    }

    /** The filter header shows with the label filters, and also while a date is selected. */
    public int filterHeaderVisibility(int filterVisibility) {
        return selectedDate != null ? View.VISIBLE : filterVisibility;
    }

    /** Shows a message over the label list; an empty one clears it. */
    public void showMessage(String message) {
        messageText.setText(message);
    }

    /** Queues an analytics event of the label list: the action, with its properties if any. */
    public void trackEvent(String action, JSONObject properties) {
        MetadataUploader tracker = getEventTracker();
        // A passed object is changed in place: action is added to it and replaces any action key
        // it already holds.
        JSONObject event = properties != null ? properties : new JSONObject();
        try {
            event.put("action", action);
        } catch (JSONException e) {
            e.toString();
        }
        tracker.queueEvent(tracker.eventBuilder.settingsEvent("britetor", event), true);
    }

    //endregion

    //region UI

    private void updateUi() {
        // Posted to the UI thread, so settings callbacks and onHidden can call it from any thread.
        // It refreshes the status through the poller's updateStatus, the battery icons, the
        // current tab's list, the thumbnail and the repeat switch; any exception is swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraDevice device = getDevice2();

                    // Update the status text if it has changed:
                    if (statusThread != null) {
                        // Runs updateStatus here on the UI thread; it is synchronized, so it never
                        // overlaps the poller's own call.
                        statusThread.updateStatus(device);
                    }

                    AppUtils.updateBatteryIcons(
                            ActivityCoverFlowStream.this,
                            batteryPlug,
                            batteryIcon,
                            false,
                            batteryText,
                            -1, device.batteryLevel,
                            device.mainsPowered,
                            device.stalePower);

                    if (currentTab == 0) {
                        emptyClipsText.setVisibility(View.GONE);
                        clipChartButton.setVisibility(View.GONE);

                        // Only update the list if a date is not selected:
                        if (selectedDate == null) {
                            AppUtils.refreshListAdapter(ActivityCoverFlowStream.this, eventItems, (ArrayList) getDevice2().events,
                                    eventsAdapter, listView);
                        }
                    } else if (currentTab == 1 && getDevice2().streams != null) {
                        if (getDevice2().streams.size() == 0) {
                            if ("cctv".equals("main")) {
                                emptyClipsText.setVisibility(View.VISIBLE);
                                clipChartButton.setVisibility(View.VISIBLE);
                            } else {
                                emptyClipsText.setVisibility(View.GONE);
                                clipChartButton.setVisibility(View.GONE);
                            }
                        } else {
                            emptyClipsText.setVisibility(View.GONE);
                            clipChartButton.setVisibility(View.GONE);
                            // Clips are shown newest first; sortClips also reorders the device's
                            // own list so positions match.
                            AppUtils.refreshListAdapter(ActivityCoverFlowStream.this, clipItems,
                                    sortClips(getDevice2().streams), clipsAdapter, listView);
                        }
                    }

                    refreshThumbnail();
                    updateRepeatSwitch();
                } catch (Exception e) {
                    new StringBuilder("Failed to update UI: ").append(e.toString());
                }
            }
        });
    }

    /**
     * Sorts the list passed in, in place, by startTime descending, then returns a copy; null gives
     * an empty list. Start times 100, 300, 200 come out as 300, 200, 100. Because the device's
     * streams list is itself reordered, the positions that openClipEditor, deleteEvents and
     * onSwipeDismiss read match the displayed rows.
     */
    private ArrayList<CameraStream> sortClips(ArrayList<CameraStream> clips) {
        ArrayList<CameraStream> sortedClips = new ArrayList<>();
        if (clips != null) {
            Collections.sort(clips, new Comparator<CameraStream>() {
                @Override
                public int compare(CameraStream lhs, CameraStream rhs) {
                    // Boxed Long comparison with the operands swapped gives descending order
                    // without any overflow from subtraction.
                    return ((Long) rhs.startTime).compareTo((Long) lhs.startTime);
                }
            });
            for (int i = 0; i < clips.size(); i++) {
                sortedClips.add(clips.get(i));
            }
        }
        return sortedClips;
    }

    /**
     * Applies both hint settings only if the hint view exists; any exception is swallowed.
     */
    void setHintState(int visibility, int color) {
        try {
            if (hintText != null) {
                hintText.setVisibility(visibility);
                hintText.setTextColor(color);
            }
        } catch (Exception e) {
            new StringBuilder("Failed to set hint: ").append(e.toString());
        }
    }

    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        });
    }

    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The listener is removed before setChecked so loading the PlaySoundOnAlert value does not
     * fire it and write the value back, then it is put back.
     */
    private void updateRepeatSwitch() {
        if (repeatSwitch != null && deviceSettings != null) {
            repeatSwitch.setOnCheckedChangeListener(null);
            repeatSwitch.setChecked(deviceSettings.prefs.getBoolean("PlaySoundOnAlert", false));
            repeatSwitch.setOnCheckedChangeListener(new RepeatSwitchListener(this));
        }
    }

    /**
     * The status thread and player callbacks call this from their own threads, so the text is set
     * through runOnUiThread.
     */
    void setStatusText(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    statusText.setText(txt);
                } catch (Exception e) {
                    new StringBuilder("Unable to update status: ").append(e.toString());
                }
            }
        });
    }

    public void openClipChart(View view) {
        startActivity(new Intent(this, ActivityClipChart.class));
    }

    /**
     * Also called at the end of onCreate. Landscape moves the media frame into the window's
     * content frame to fill the screen and hides the cog, battery and calendar. Portrait moves it
     * back and sizes the video area to 4:3.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Move the player to the full screen content view:
            View playerView = findViewById(R.id.media_frame_holder);
            // The player holder is removed from its parent before addView, because a view can only
            // have one parent and adding it while attached throws.
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent != null) {
                parent.removeView(playerView);
            }
            FrameLayout fl = (FrameLayout) findViewById(android.R.id.content);
            fl.addView(playerView);

            RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parentLayout.setLayoutParams(params);

            if (thumbnailView != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            RelativeLayout statusView = (RelativeLayout) findViewById(R.id.statusBarHolder);
            RelativeLayout.LayoutParams statusViewParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            // The status bar takes 40 percent of the width, centred: a 1920-pixel-wide screen
            // gives 768 pixels.
            statusViewParams.width = (int) (screenWidth * 0.4f);
            statusViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            statusView.setLayoutParams(statusViewParams);
            statusView.setBackgroundResource(R.drawable.shape_live_stream_status_bar_two);

            settingsCog.setVisibility(View.GONE);

            batteryPlug.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.GONE);
            batteryText.setVisibility(View.GONE);

            hideCalendarButton();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Move the player back into the layout:
            View playerView = findViewById(R.id.media_frame_holder);
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent != null) {
                parent.removeView(playerView);
            }
            RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            parentLayout.addView(playerView);

            // 4:3 view:
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            params.width = screenWidth;
            // Height is width divided by 4/3: a width of 1080 gives 810.
            params.height = (int) (params.width / (4.f / 3.0f));
            parentLayout.setLayoutParams(params);

            if (thumbnailView != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            RelativeLayout statusView = (RelativeLayout) findViewById(R.id.statusBarHolder);
            RelativeLayout.LayoutParams statusViewParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            statusViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            statusView.setLayoutParams(statusViewParams);
            statusView.setBackgroundResource(R.drawable.shape_live_stream_status_bar);

            settingsCog.setVisibility(View.VISIBLE);

            batteryPlug.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);

            // If the current tab is events then re-show the calendar button:
            if (currentTab == 0) {
                showCalendarButton();
            }
        }
    }

    //endregion

    @Override
    public final void onWentOffline() {
        // Shows the contacting text and stops the player if it is Started; updateStatus picks up
        // again once the device is back.
        setStatusText(AppUtils.getLocalizedString(this, R.string.contacting_camera___));
        stopPlayback("network_down");
        super.onWentOffline();
    }

    @Override
    public final void onWentOnline() {
        // The events are emptied so the first pass of the new poller refetches them from the
        // start.
        currentDevice.events.clear();
        startStatusThread();
        super.onWentOnline();
    }

    @Override
    public final void onHidden() {
        updateUi();
    }

    @Override
    public void onBackPressed() {
        // The device's lists are emptied so the next visit to this screen starts with fresh data
        // and scroll positions at the top.
        currentDevice.streams = null;
        currentDevice.events.clear();
        this.resetScrollPositions();

        super.onBackPressed();
        AnalyticsLogger.logButtonClick("device_dtls_back_b");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Facebook login request code is passed on, and the callback manager hands it to
        // the login callback registered in onCreate.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            this.facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onHdStillTaken() {
        // Only open the screen if the device that received the image is the current device:
        String imagePath = new File(getCacheDir(), "hdstill.jpg").getPath();
        // Downloads only when the reply is for the still requested from this device; the viewer
        // opens only if the download returns a result.
        if (currentDevice.host.equals(pendingStillDeviceId)
                && ApiClient.downloadFile(currentDevice.serverAddress + "/gethdstill?uid="
                + currentDevice.deviceId + "&token=" + AccountManager.instance.authToken, imagePath)
                != null) {
            startActivity(new Intent(ActivityCoverFlowStream.this, ActivityImageViewer.class).putExtra("ImagePathKey", imagePath));
        }

        // Now allow another request:
        this.pendingStillDeviceId = null;
        // The flags are reset and the dialog closed even when the host did not match or the
        // download failed, so a failed request does not block the next one.
        this.isStillRequestBusy = false;
        this.dismissDialog();
    }

    /**
     * Moves the selection to the nearest recording date after the current one; selectedDate must
     * be set. Each entry's first ten characters are read as year, month and day. With day 10
     * selected and recordings on days 2, 15 and 12 of that month, 15 is taken first and then 12
     * replaces it. With no later date nothing changes.
     */
    public void nextDateSelected(View view) {
        CalendarDay nextSelectedDate = this.selectedDate;
        if (currentDevice.recordingDates != null) {
            for (String recordingDate : currentDevice.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                String dayFromString = recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.DATE, Integer.parseInt(dayFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                CalendarDay newDate = CalendarDay.from(calendar);
                // Find the closest recording date after the selected one:
                if (nextSelectedDate.equals(this.selectedDate)) {
                    if (newDate.isAfter(this.selectedDate)) {
                        nextSelectedDate = newDate;
                    }
                } else if (newDate.isAfter(this.selectedDate) && newDate.isBefore(nextSelectedDate)) {
                    nextSelectedDate = newDate;
                }
            }
        }
        // Only a real move updates the widget, pages one month forward when the month differs, and
        // reloads the events.
        if (!nextSelectedDate.equals(this.selectedDate)) {
            this.calendarWidget.setDateSelected(this.selectedDate, false);
            this.calendarWidget.setDateSelected(nextSelectedDate, true);
            if (nextSelectedDate.getMonth() != this.selectedDate.getMonth()) {
                this.calendarWidget.goToNext();
            }
            this.selectedDate = nextSelectedDate;
            reloadEventsForDate();
        }
    }

    /**
     * Mirror of nextDateSelected: the nearest recording date before the current one wins. With day
     * 10 selected and recordings on days 2, 8 and 5, the result is day 8; with no earlier date
     * nothing changes.
     */
    public void prevDateSelected(View view) {
        CalendarDay prevSelectedDate = this.selectedDate;
        if (currentDevice.recordingDates != null) {
            for (String recordingDate : currentDevice.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                String dayFromString = recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.DATE, Integer.parseInt(dayFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                CalendarDay newDate = CalendarDay.from(calendar);
                // Find the closest recording date before the selected one:
                if (prevSelectedDate.equals(this.selectedDate)) {
                    if (newDate.isBefore(this.selectedDate)) {
                        prevSelectedDate = newDate;
                    }
                } else if (newDate.isBefore(this.selectedDate) && newDate.isAfter(prevSelectedDate)) {
                    prevSelectedDate = newDate;
                }
            }
        }
        if (!prevSelectedDate.equals(this.selectedDate)) {
            this.calendarWidget.setDateSelected(this.selectedDate, false);
            this.calendarWidget.setDateSelected(prevSelectedDate, true);
            if (prevSelectedDate.getMonth() != this.selectedDate.getMonth()) {
                this.calendarWidget.goToPrevious();
            }
            this.selectedDate = prevSelectedDate;
            reloadEventsForDate();
        }
    }

    /**
     * Drops the date filter and refetches everything with isRefresh false so both adapters are
     * rebuilt from the top.
     */
    public void cancelCalendarSelected(View view) {
        resetCalendar();
        currentDevice.streams = null;
        currentDevice.events.clear();
        resetScrollPositions();
        new FetchEventsTask(false).execute(new String[0]);
    }

    /**
     * Shows the picked date in the bar and starts a fetch for that day. The fetch waits
     * refreshDelayMs on dateTimer, and any pending timer is cancelled first, so only the latest
     * pick fetches. The calendar icon, date bar and insertDisabled change right away on the
     * calling thread.
     */
    public final void reloadEventsForDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Date selectedCalendarDate = ActivityCoverFlowStream.this.selectedDate.getDate();
                // The label uses the dd MMM yyyy pattern in the default locale.
                final String dateString = new SimpleDateFormat("dd MMM yyyy").format(selectedCalendarDate);

                ActivityCoverFlowStream.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCoverFlowStream.this.calendarDateText.setText(dateString);
                        ActivityCoverFlowStream.this.listView.setSelection(0);
                    }
                });

                if (ActivityCoverFlowStream.this.dateTimer != null) {
                    ActivityCoverFlowStream.this.dateTimer.cancel();
                }

                if (clipsTimer != null) {
                    clipsTimer.cancel();
                }
                dateTimer = new Timer();
                dateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // From this point quick repeat picks wait a second, until clipsTimer sets
                        // the delay back to 0 two seconds later.
                        refreshDelayMs = 1000;
                        getDevice2().events.clear();

                        // Convert the selected day to the camera's time zone:
                        Calendar defaultTimeZoneCalendar = GregorianCalendar.getInstance(TimeZone.getDefault());
                        TimeZone defaultTimeZone = TimeZone.getDefault();

                        // getOffset gives the local zone's offset, in milliseconds, for the
                        // current instant, including daylight saving.
                        long defaultTimeZoneMs = defaultTimeZone.getOffset(defaultTimeZoneCalendar.getTimeInMillis());
                        double localOffsetSec = defaultTimeZoneMs / (1000.0);
                        double cameraOffsetSec = getDevice2().zoom * (-3600.0 /* sec/h */);
                        // The local offset in seconds minus the device's zoom value times 3600.
                        // With a local offset of 3600 seconds and zoom 2, this is 3600 minus 7200,
                        // or minus 3600, so the fetch starts one hour before local midnight of the
                        // chosen day.
                        int totalOffsetSec = (int) (localOffsetSec + cameraOffsetSec);

                        defaultTimeZoneCalendar.setTime(selectedCalendarDate);
                        defaultTimeZoneCalendar.add(Calendar.SECOND, totalOffsetSec);

                        Date offsetDate = defaultTimeZoneCalendar.getTime();
                        // The shifted start time is passed to fetchAlerts, which runs on the timer
                        // thread; the list is then refreshed from the device's events.
                        AccountManager.instance.fetchAlerts(getDevice2(), offsetDate.getTime(), 0L, null, 0);

                        AppUtils.refreshListAdapter(ActivityCoverFlowStream.this, eventItems, (ArrayList) getDevice2().events, eventsAdapter, listView);
                        ActivityCoverFlowStream.this.scrollLoader.itemLimit = 59;
                        if (clipsTimer != null) {
                            clipsTimer.cancel();
                        }
                        clipsTimer = new Timer();
                        clipsTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ActivityCoverFlowStream.this.refreshDelayMs = 0;
                            }
                        }, 2000L);
                    }
                }, refreshDelayMs);
            }
        }).start();

        ((ImageView) ActivityCoverFlowStream.this.findViewById(R.id.calendar)).setImageResource(R.drawable.calendar);
        showCalendarControls();
        AppUtils.insertDisabled = true;
    }

    /**
     * The popup is sized to contentLayout and dropped from its bottom edge by minus its height, so
     * it covers contentLayout exactly and is not focusable. The widget's decorators and date
     * listener are set up only on first use, and each date pick sets selectedDate and reloads.
     */
    public final void showCalendarPopup() {
        boolean firstRun;
        if (calendarView == null) {
            calendarView = LayoutInflater.from(this).inflate(R.layout.custom_calendar_popup, null);
            firstRun = true;
        } else {
            firstRun = false;
        }
        calendarPopup = new PopupWindow(
                calendarView,
                contentLayout.getWidth(),
                contentLayout.getHeight(),
                false);

        // Show as a drop down:
        calendarPopup.showAsDropDown(contentLayout, 0, -contentLayout.getHeight());

        // Only set up the calendar on the first run:
        if (firstRun) {
            Date currentDate = new Date(System.currentTimeMillis());
            calendarWidget = (MaterialCalendarView) calendarView.findViewById(R.id.simpleCalendarView);

            // Despite being handed today's date and a colour, this decorator greys the days
            // without recordings.
            calendarWidget.addDecorator(new TodayHighlightDecorator(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_orange), CalendarDay.from(currentDate)));
            calendarWidget.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    selectedDate = date;
                    reloadEventsForDate();
                }
            });

            // Marks a date that was already picked before the popup was first built.
            if (selectedDate != null) {
                calendarWidget.setDateSelected(selectedDate, true);
            }
        }

        // If the calendar dates need to be refreshed, update the date range and unset the flag:
        if (currentDevice.needsCalendarRefresh) {
            // The range is rebuilt only when the device asks for it, spanning from the first day
            // of the earliest recording month to the last day of the latest, and the no-recording
            // decorator is added each time.
            currentDevice.needsCalendarRefresh = false;
            MaterialCalendarView.State calendarState = calendarWidget.state();
            MaterialCalendarView.StateBuilder stateBuilder = calendarState.edit();
            stateBuilder.setMinimumDate(getEarliestRecordingDate());
            stateBuilder.setMaximumDate(getLatestRecordingDate());
            stateBuilder.commit();
            calendarWidget.addDecorator(new UnrecordedDayDecorator());
        }
    }

    public final void dismissCalendarPopup() {
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        }
    }

    /**
     * Opens the date bar only while a date is selected, giving the container its dimension height.
     */
    private void showCalendarControls() {
        if (selectedDate != null) {
            nextDateButton.setVisibility(View.VISIBLE);
            prevDateButton.setVisibility(View.VISIBLE);
            cancelDateButton.setVisibility(View.VISIBLE);
            calendarDateText.setVisibility(View.VISIBLE);
            calendarContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.activity_coverflow_livestream_linearLayout_layout_height);
        }
    }

    /**
     * A height of 0 collapses the container so it takes no space, beyond hiding its controls.
     */
    private void hideCalendarControls() {
        nextDateButton.setVisibility(View.INVISIBLE);
        prevDateButton.setVisibility(View.INVISIBLE);
        cancelDateButton.setVisibility(View.INVISIBLE);
        calendarDateText.setVisibility(View.INVISIBLE);
        calendarContainer.getLayoutParams().height = 0;
    }

    /**
     * Undoes a date pick: the clear icon comes back, the popup and date bar close, the widget's
     * mark is removed, selectedDate becomes null and insertDisabled is cleared. Callers refetch
     * the events as they need.
     */
    public final void resetCalendar() {
        ((ImageView) findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);

        dismissCalendarPopup();

        hideCalendarControls();

        if (calendarWidget != null) {
            calendarWidget.setDateSelected(selectedDate, false);
        }
        selectedDate = null;

        AppUtils.insertDisabled = false;
    }

    /**
     * The date bar only opens if a date is still selected.
     */
    public final void showCalendarButton() {
        showCalendarControls();

        ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
        calendarImage.setVisibility(View.VISIBLE);
        calendarImage.setEnabled(true);
    }

    /**
     * Used in landscape: closes the popup and date bar and both hides and disables the calendar
     * icon, so it cannot be tapped while invisible.
     */
    public final void hideCalendarButton() {
        dismissCalendarPopup();
        hideCalendarControls();

        ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
        calendarImage.setVisibility(View.INVISIBLE);
        calendarImage.setEnabled(false);
    }

    /**
     * Formats the day as yyyy-MM-dd and compares it with the first ten characters of each
     * recording date. The day's month goes straight into Calendar.MONTH, the same scale the date
     * parsers produce by subtracting 1. Called for each day cell the decorators check, scanning
     * every recording date each time.
     */
    public static boolean hasRecordingOn(CalendarDay d) {
        if (currentDevice.recordingDates != null) {
            for (String recordingDate : currentDevice.recordingDates) {
                String dateString = recordingDate.substring(0, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, d.getYear());
                calendar.set(Calendar.DATE, d.getDay());
                calendar.set(Calendar.MONTH, d.getMonth());
                if (dateString.equals(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()))) {
                    return true;
                }
            }
        }
        return false;
    }

    // First day of the month of the earliest recording date:
    private static CalendarDay getEarliestRecordingDate() {
        // Each recording date is cut down to the first day of its month and the earliest is kept;
        // with months 05, 03 and 04 of one year, the result is the first day of month 03. With no
        // dates it falls back to the first day of the current month.
        CalendarDay date = null;
        if (currentDevice.recordingDates != null) {
            for (String recordingDate : currentDevice.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                CalendarDay newDate = CalendarDay.from(calendar);
                if (date != null && !newDate.isBefore(date)) {
                    newDate = date;
                }
                date = newDate;
            }
        }
        if (date == null) {
            Calendar calendar = CalendarDay.today().getCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            date = CalendarDay.from(calendar);
        }
        return date;
    }

    // Last day of the month of the latest recording date:
    private static CalendarDay getLatestRecordingDate() {
        // Each recording date moves to the last day of its month, as getActualMaximum reports it,
        // and the latest is kept; with no dates it falls back to the last day of the current
        // month.
        CalendarDay date = null;
        if (currentDevice.recordingDates != null) {
            for (String recordingDate : currentDevice.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                CalendarDay newDate = CalendarDay.from(calendar);
                if (date != null && !newDate.isAfter(date)) {
                    newDate = date;
                }
                date = newDate;
            }
        }
        if (date == null) {
            Calendar calendar = CalendarDay.today().getCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date = CalendarDay.from(calendar);
        }
        return date;
    }

    // Disables the days without recordings:
    public final class UnrecordedDayDecorator implements DayViewDecorator {
        /**
         * Days without a recording are disabled, so only recorded days can be picked.
         */
        @Override
        public final boolean shouldDecorate(CalendarDay day) {
            return !hasRecordingOn(day);
        }

        @Override
        public final void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    // Greys out the days without recordings:
    public final class TodayHighlightDecorator implements DayViewDecorator {
        private final int highlightColor;
        private final CalendarDay highlightDay;

        public TodayHighlightDecorator(int highlightColor, CalendarDay day) {
            this.highlightColor = highlightColor;
            this.highlightDay = day;
        }

        @Override
        public final boolean shouldDecorate(CalendarDay day) {
            return !hasRecordingOn(day);
        }

        /**
         * Light grey text marks the days without recordings; the colour and day given to the
         * constructor are not used here.
         */
        @Override
        public final void decorate(DayViewFacade view) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.LTGRAY);
            view.addSpan(foregroundSpan);
        }
    }

    // Unshares a public clip:
    private final class EditClipTask extends AsyncTask<String, Void, String> {
        /**
         * Every field is copied when the task is built, so later changes to the clip, like those
         * deleteEvents makes, do not alter the request.
         */
        private String clipId;
        private String clipTitle;
        private String clipDescription;
        private String categoryId;
        private int shared;
        private int allowPelvilor;
        private int favourite;
        private long startTime;
        private long endTime;
        private int duration;

        public EditClipTask(CameraStream clip) {
            clipId = clip.clipId;
            clipTitle = clip.title;
            clipDescription = clip.description;
            categoryId = clip.categoryId;
            // shared and allowPelvilor are forced to 0; that is what unshares the clip.
            shared = 0;
            allowPelvilor = 0;
            favourite = clip.favourite;
            startTime = clip.startTime;
            endTime = clip.endTime;
            // Duration is the difference of the two times in their own units, narrowed to int: a
            // start of 1000 and an end of 1045 give 45.
            duration = (int) (endTime - startTime);
        }

        @Override
        protected String doInBackground(String... params) {
            return submitEdit();
        }

        /**
         * Builds the editclip GET request on the background thread, with the title and description
         * URL-encoded as UTF-8 and the other values added as they are. The token goes both in the
         * query and in the x-token header. The response is not read, and null is returned.
         */
        private String submitEdit() {
            String baseUrl = getDevice2().serverAddress;
            String cameraUid = getDevice2().deviceId;
            String loginToken = AccountManager.instance.authToken;
            String urlEncodedClipTitle;
            String urlEncodedClipDescription;
            try {
                // UTF-8 support is required on every Java platform, so the catch below is not
                // reached for this encoding.
                urlEncodedClipTitle = URLEncoder.encode(clipTitle, "UTF-8");
                urlEncodedClipDescription = URLEncoder.encode(clipDescription, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            String apiCommand = baseUrl + "/editclip"
                    + "?uid=" + cameraUid
                    + "&id=" + clipId
                    + "&title=" + urlEncodedClipTitle
                    + "&description=" + urlEncodedClipDescription
                    + "&categoryid=" + categoryId
                    + "&shared=" + shared
                    + "&allowmanything=" + allowPelvilor
                    + "&user_favourite=" + favourite
                    + "&startt=" + startTime
                    + "&endt=" + endTime
                    + "&duration=" + duration
                    + "&token=" + loginToken;

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-token", AccountManager.instance.authToken);
            ApiClient.requestJsonWithHeaders(apiCommand, null, "GET", null, headers);
            return null;
        }
    }

    /**
     * Fetches the camera's first page of alerts and its status. isRefresh false rebuilds both
     * adapters before and after the fetch; isRefresh true keeps them and only refreshes the
     * current tab afterwards. Swiping is locked around the fetch through the two posted runnables.
     */
    final class FetchEventsTask extends AsyncTask<String, Void, String> {
        private boolean isRefresh = false;
        private boolean hasMore = false;

        public FetchEventsTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected final String doInBackground(String... params) {
            // Passes 0 where the date fetch passes its start time, so this gets the newest alerts.
            hasMore = AccountManager.instance.fetchAlerts(getDevice2(), 0L, 0L, null, 0);
            // The status call takes a list, so the one device is wrapped in a new ArrayList.
            AccountManager.instance.fetchCameraStatus(new ArrayList<>(Arrays.asList(getDevice2())));
            return null;
        }

        @Override
        protected final void onPreExecute() {
            // Create the event & clip adapters only on initial population:
            if (!this.isRefresh) {
                populateAdapters();
            }
            runOnUiThread(new SwipeLockRunnable(ActivityCoverFlowStream.this, this.isRefresh));
        }

        /**
         * Runs on the UI thread after the fetch; the second adapter rebuild shows what the fetch
         * returned.
         */
        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!this.isRefresh) {
                populateAdapters();
            } else if (currentTab == 0) {
                if (emptyClipsText != null) {
                    emptyClipsText.setVisibility(View.GONE);
                }
                if (clipChartButton != null) {
                    clipChartButton.setVisibility(View.GONE);
                }
                AppUtils.refreshListAdapter(ActivityCoverFlowStream.this, eventItems, (ArrayList) getDevice2().events, eventsAdapter, listView);
            } else if (currentTab == 1 && getDevice2().streams != null) {
                if (getDevice2().streams.size() == 0) {
                    if ("cctv".equals("main")) {
                        emptyClipsText.setVisibility(View.VISIBLE);
                        clipChartButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyClipsText.setVisibility(View.GONE);
                        clipChartButton.setVisibility(View.GONE);
                    }
                } else {
                    emptyClipsText.setVisibility(View.GONE);
                    clipChartButton.setVisibility(View.GONE);
                    AppUtils.refreshListAdapter(ActivityCoverFlowStream.this, clipItems, sortClips(getDevice2().streams), clipsAdapter, listView);
                }
            }
            runOnUiThread(new SwipeUnlockRunnable(ActivityCoverFlowStream.this));
        }

        /**
         * Replaces both backing lists and adapters, then shows the current tab's adapter: the
         * events get a scroll loader that calls refreshRunnable with a limit of 59, and the clips
         * get none. Existing data is copied in through ListRefresher, which restores that tab's
         * saved scroll position.
         */
        final void populateAdapters() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eventItems = new ArrayList<>();
                    clipItems = new ArrayList<>();
                    eventsAdapter = new EventListAdapter(ActivityCoverFlowStream.this, eventItems, getDevice2());
                    clipsAdapter = new ClipListAdapter(ActivityCoverFlowStream.this, clipItems);

                    if (currentTab == 0) {
                        // The hint shows for an events tab with no events unless the status code
                        // is 2.
                        if (hintText != null && getDevice2().statusCode != 2) {
                            hintText.setVisibility(View.VISIBLE);
                        }
                        if (emptyClipsText != null) {
                            emptyClipsText.setVisibility(View.GONE);
                        }
                        if (clipChartButton != null) {
                            clipChartButton.setVisibility(View.GONE);
                        }
                        if (listView != null) {
                            listView.setAdapter(eventsAdapter);
                            // Load more events when scrolling near the bottom of the list:
                            scrollLoader = new LoadMoreScrollListener(ActivityCoverFlowStream.this, refreshRunnable, 59);
                            // Replacing the scroll listener with each rebuild means only the
                            // newest adapter triggers load-more.
                            listView.setOnScrollListener(scrollLoader);
                        }

                        if (getDevice2().events != null) {
                            if (getDevice2().events.size() <= 0) {
                                if (hintText != null && getDevice2().statusCode != 2) {
                                    hintText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Events are copied into the fresh list and the saved
                                // eventsScrollPosition is applied.
                                runOnUiThread(new ListRefresher(eventItems, (ArrayList) getDevice2().events, eventsAdapter, listView, eventsScrollPosition));
                                if (hintText != null) {
                                    hintText.setVisibility(View.GONE);
                                }
                            }
                        } else if (hintText != null && getDevice2().statusCode != 2) {
                            hintText.setVisibility(View.VISIBLE);
                        }
                    } else if (currentTab == 1) {
                        if (listView != null) {
                            listView.setAdapter(clipsAdapter);
                            // No scroll loader for public clips:
                            listView.setOnScrollListener(null);
                        }

                        if (getDevice2().streams != null) {
                            if (getDevice2().streams.size() == 0) {
                                if ("cctv".equals("main")) {
                                    emptyClipsText.setVisibility(View.VISIBLE);
                                    clipChartButton.setVisibility(View.VISIBLE);
                                } else {
                                    emptyClipsText.setVisibility(View.GONE);
                                    clipChartButton.setVisibility(View.GONE);
                                }
                                if (hintText != null) {
                                    hintText.setVisibility(View.GONE);
                                }
                            } else {
                                emptyClipsText.setVisibility(View.GONE);
                                clipChartButton.setVisibility(View.GONE);
                                // Clips go in newest first, with clipsScrollPosition restored.
                                runOnUiThread(new ListRefresher(clipItems, sortClips(getDevice2().streams), clipsAdapter, listView, clipsScrollPosition));
                            }
                        } else {
                            if ("cctv".equals("main")) {
                                emptyClipsText.setVisibility(View.VISIBLE);
                                clipChartButton.setVisibility(View.VISIBLE);
                            } else {
                                emptyClipsText.setVisibility(View.GONE);
                                clipChartButton.setVisibility(View.GONE);
                            }
                            if (hintText != null) {
                                hintText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Polling loop behind the live view. While the token is valid, each pass checks settings every
     * 30 seconds, does first-run setup once, asks for a live session when needed, applies the
     * status and then sleeps one second. Any exception, including the interrupt from
     * stopStatusThread during a sleep, is caught and the loop checks running again.
     */
    class StatusThread extends Thread {
        private final String logTag = StatusThread.class.getSimpleName();
        final ActivityCoverFlowStream stream = ActivityCoverFlowStream.this;
        /**
         * Cleared by stopStatusThread; the loop reads it once per pass.
         */
        public boolean running = true;
        public boolean pendingRefresh = false;
        private boolean firstRun = true;
        /**
         * Mode a stream was last started for, compared ignoring case. The starting value default
         * matches none of the modes handled, so the first pass starts a stream, and setting it to
         * null forces a restart on the next pass.
         */
        String lastMode = "default";
        /**
         * Empty at start, so the first still that has a source loads right away.
         */
        private String lastSource = "";
        private final long refreshIntervalMs;
        /**
         * Starting at 0 makes the first pass run the 30-second check at once.
         */
        private long lastRefreshTime;

        StatusThread() {
            refreshIntervalMs = 30000L;
            lastRefreshTime = 0L;
        }

        @Override
        public void run() {
            // The device is read once for the whole thread; a device change takes a new thread,
            // which onResume provides.
            CameraDevice cam = getDevice2();
            // Clearing live makes the first pass with status 4 request a live session.
            cam.live = false;

            while (this.running) {
                try {
                    if (AccountManager.instance.isTokenValid()) {

                        // Check the device status every 30 seconds:
                        if (System.currentTimeMillis() - this.lastRefreshTime > 30000L && AccountManager.instance.isTokenValid()) {
                            // Settings not yet loaded are requested at most once every 30 seconds
                            // through a LiveCommandTask.
                            if (!getDevice2().loaded) {
                                new CameraSettingsManager(getDevice2(), ActivityCoverFlowStream.this).new LiveCommandTask().execute();
                            }
                            this.lastRefreshTime = System.currentTimeMillis();
                        }

                        if (this.firstRun) {
                            // The update dialog shows only when the cache flag allows it and the
                            // camera firmware is older than the app.
                            if (CacheOffsets.showUpdatePopup && isUpdateRequired()) {
                                AnalyticsLogger.logPopup("device_dtls_upgrade_camera_p");
                                showDialog(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.update_required),
                                        AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.update_app_best_functionality),
                                        8);
                            }

                            new StringBuilder("LiveStreamDebug: Getting events: ").append(System.currentTimeMillis());
                            // The first event fetch starts here rather than in onCreate, once the
                            // token is valid.
                            new FetchEventsTask(false).execute(new String[0]);

                            this.firstRun = false;
                            setStatusText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.contacting_camera___));
                            // The contacting text shows for 1.5 seconds before the first status is
                            // applied.
                            Thread.sleep(1500L);
                        }

                        // Request a live session if the camera is live but not connected yet:
                        if (!"stills".equalsIgnoreCase(cam.stillMode) && !cam.live
                                && cam.statusCode == 4) {
                            // Only a camera that is not in stills mode, not yet live and at status
                            // code 4 asks for a session; the parsed reply updates cam, whose live
                            // flag then ends the requests.
                            List<NameValuePair> requestParams = new ArrayList<>();
                            requestParams.add(new BasicNameValuePair("uid", cam.deviceId));
                            requestParams.add(new BasicNameValuePair("token", AccountManager.instance.authToken));

                            new StringBuilder("RefreshStream - Go go go! ").append(getId());
                            JSONObject requestResult = apiClient.getJson(cam.serverAddress + "/livesession", requestParams).getJSONObject("result");

                            new StringBuilder("FacebookLivePublish update device in update stream - Stream ID set to: ")
                                    .append(requestResult.getString("facebookStreamId"));
                            // parseStatus writes the reply's fields into cam, which updateStatus
                            // reads right after.
                            CameraDevice.parseStatus(requestResult, cam);
                        }

                        this.updateStatus(cam);
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    // Keep checking the status:
                }
            }

            // Reached once running is false.
            this.interrupt();
        }

        /**
         * Synchronized because the poller and updateUi, on the UI thread, both call it. It first
         * matches the Facebook state to the camera, then decides between the stopped view and a
         * stream for the current mode, and finally reloads the still when its source changed.
         * Nothing happens while the token is invalid.
         */
        public final synchronized void updateStatus(CameraDevice cam) {
            boolean hasMode = true;
            if (AccountManager.instance.isTokenValid()) {
                if (facebookLive != null) {
                    final int facebookVisibility =
                            !cam.isLegacyIpcam() && cam.live && !cam.stillMode.equals("audio_stills") ? View.VISIBLE : View.GONE;
                    // The go-live button shows only for a non-legacy camera that is live and not
                    // in audio_stills mode.
                    FacebookLiveSession facebook = facebookLive;

                    // A stream id other than empty or the text null means the camera reports a
                    // Facebook stream.
                    if (facebook.camera.facebookStreamId != null && facebook.camera.facebookStreamId.length() > 0
                            && !facebook.camera.facebookStreamId.equals("null")) {
                        new StringBuilder("This device was streaming with ID ").append(facebook.camera.facebookStreamId)
                                .append(" - not yet confirmed if it is still active");
                        // With a login token the stream is checked online; without one it is taken
                        // as streaming, a live command is sent, the listener is told it is
                        // connected and the status is synced.
                        if (facebook.accessToken != null) {
                            facebook.new CheckStreamTask("checkIfStreamActive").execute(new String[0]);
                        } else {
                            facebook.state = FacebookLiveSession.FacebookLiveState.STREAMING;
                            facebook.deviceSettings.new LiveCommandTask().execute();
                            facebook.listener.onFacebookStreamConnected();
                            facebook.syncStatus();
                        }
                    } else if (facebook.state == FacebookLiveSession.FacebookLiveState.STREAMING) {
                        // Local STREAMING with no stream id on the camera means the stream ended
                        // elsewhere, so the session stops and the UI resets.
                        facebook.state = FacebookLiveSession.FacebookLiveState.STOPPED;
                        facebook.listener.onFacebookLiveReset();
                    }

                    // The button visibility is applied on the UI thread.
                    runOnUiThread(new ActivityCoverFlowStream$StatusThread$1(this, facebookVisibility));
                }

                // Any code other than 4 shows the stopped view with a matching text, and lastMode
                // becomes null so a return to 4 starts the stream again.
                if (cam.statusCode != 4) {
                    showStoppedState();
                    int status = cam.statusCode;
                    // Codes 6, 5, 3 and 10 each get their own text; 1 and every other code show
                    // offline.
                    if (1 != status) {
                        if (6 == status) {
                            setStatusText(getResources().getString(R.string.feed_cannot_start_connection));
                            // The dialog for code 6 appears only once, and the text is set on
                            // every pass.
                            if (!offlineWarningShown) {
                                AnalyticsLogger.logPopup("device_dtls_live_unavailable_p");
                                showDialog("Live feed unavailable",
                                        AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.feed_cannot_start_connection),
                                        4);
                                offlineWarningShown = true;
                            }
                        } else if (5 == status) {
                            setStatusText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.paused));
                        } else if (3 == status) {
                            setStatusText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.standby));
                        } else if (10 == status) {
                            setStatusText("Cellular data off");
                        } else {
                            setStatusText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.offline));
                        }
                    } else {
                        setStatusText(AppUtils.getLocalizedString(ActivityCoverFlowStream.this, R.string.offline));
                    }
                    lastMode = null;
                } else {
                    // Installer cameras always stream video only:
                    if (cam.isLegacyIpcam()) {
                        // Legacy cameras are set to video_only; a non-legacy camera with an empty
                        // mode starts nothing until a mode arrives.
                        cam.stillMode = "video_only";
                    } else if (cam.stillMode.isEmpty()) {
                        hasMode = false;
                    }

                    // If the mode changed, start the required stream:
                    if (hasMode && !cam.stillMode.equalsIgnoreCase(this.lastMode)) {
                        // For a live camera, audio_stills starts the player with the stills view,
                        // while normal and video_only start video; lastMode records the mode even
                        // if it matched none of these. A camera that is not live leaves lastMode
                        // as it is, so the change is tried again on the next pass.
                        if (cam.live) {
                            new StringBuilder("Updating status to 'connecting' due to a change in the device mode. Mode: ")
                                    .append(cam.stillMode);
                            setStatusText(AppUtils.getLocalizedString(getApplicationContext(), R.string.connecting___));

                            if ("audio_stills".equalsIgnoreCase(cam.stillMode)) {
                                startPlayback(true, true);
                            } else if ("normal".equalsIgnoreCase(cam.stillMode)) {
                                startPlayback(true, false);
                            } else if ("video_only".equalsIgnoreCase(cam.stillMode)) {
                                startPlayback(true, false);
                            }

                            lastMode = cam.stillMode;
                        }

                        // The stills mode closes any playing player and shows stills without the
                        // camera needing to be live. For example, going from normal to stills
                        // while live records stills in the branch above, then this stops the
                        // video.
                        if ("stills".equalsIgnoreCase(cam.stillMode)) {
                            startPlayback(false, true);
                            lastMode = cam.stillMode;
                            setStatusText(AppUtils.getLocalizedString(getApplicationContext(), R.string.live_stills));
                        }
                    } else {
                        // If the connection has dropped:
                        if (!cam.live && !"stills".equalsIgnoreCase(cam.stillMode)) {
                            // With the mode unchanged, losing live outside stills mode stops
                            // playback and clears lastMode, so the stream restarts once the camera
                            // is live again.
                            stopPlayback("lost_connection");
                            lastMode = null;
                        }
                        new StringBuilder("Stills Mode: ").append(cam.stillMode);
                    }
                }

                // Update the image when the still source changed:
                if (("audio_stills".equalsIgnoreCase(cam.stillMode) || "stills".equalsIgnoreCase(cam.stillMode))
                        && !this.lastSource.equalsIgnoreCase(cam.lastStill)) {
                    // Only stills modes reload the image, and only when lastStill differs from the
                    // last source ignoring case; the image is loaded on the UI thread.
                    this.lastSource = cam.lastStill;
                    runOnUiThread(new StillImageRunnable(ActivityCoverFlowStream.this, thumbnailView));
                }
            }
        }
    }
}
