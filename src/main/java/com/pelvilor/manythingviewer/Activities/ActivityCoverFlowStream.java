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
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.bigkoo.pickerview.a_2;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.daasuu.bl.BubbleLayout;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.h;
import com.facebook.k;
import com.pelvilor.manythingrecorder.audio.AudioRecorder;
import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.Classes.ApiClient;
import com.pelvilor.manythingviewer.Classes.AppState;
import com.pelvilor.manythingviewer.Classes.Camera;
import com.pelvilor.manythingviewer.Classes.ClassPublicClip;
import com.pelvilor.manythingviewer.Classes.DeviceSettings;
import com.pelvilor.manythingviewer.Classes.EventItem;
import com.pelvilor.manythingviewer.Classes.FacebookDestination;
import com.pelvilor.manythingviewer.Classes.FacebookLiveSession;
import com.pelvilor.manythingviewer.Classes.HttpRequester;
import com.pelvilor.manythingviewer.Classes.ImageConfig;
import com.pelvilor.manythingviewer.Classes.LoadMoreScrollListener;
import com.pelvilor.manythingviewer.Classes.MessageDialog;
import com.pelvilor.manythingviewer.Classes.PlaybackTracker;
import com.pelvilor.manythingviewer.Classes.SettingsSync;
import com.pelvilor.manythingviewer.PelvilorCustom.AppConfig;
import com.pelvilor.manythingviewer.PelvilorCustom.EditableHeader;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.PelvilorCustom.SwipeDismissTouchListener;
import com.pelvilor.manythingviewer.adapters.ClipListAdapter;
import com.pelvilor.manythingviewer.adapters.EventListAdapter;
import com.pelvilor.manythingviewer.cctv.R;
import com.pelvilor.utils.PelvilorUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.o;

import info.hoang8f.android.segmented.SegmentedGroup;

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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class ActivityCoverFlowStream extends ActivityPelvilorActivity implements
        FacebookLiveSession.FacebookLiveListener, SwipeDismissTouchListener.SwipeDismissListener {

    static final String TAG = ActivityCoverFlowStream.class.getSimpleName();

    MediaPlayer player;

    int currentTab = 0;

    ListView listView;
    private SegmentedGroup segmentedGroup;

    private RadioButton eventsRadio;
    TextView emptyClipsText;
    LinearLayout clipChartButton;
    private TextView clipChartText;

    private EventListAdapter eventsAdapter;
    private ClipListAdapter clipsAdapter;

    SwipeRefreshLayout swipeRefresh;
    boolean isFirstLoad;

    ImageView thumbnailView;
    ImageView facebookGoLiveButton;
    private ImageView calendarButton;
    private ImageView settingsCog;
    private TextView statusOverlayText;
    ProgressBar loadingBar;

    /**
     * isSwipeEnabled reports the inverse of this flag, so swipe-to-dismiss starts disabled.
     */
    boolean swipeDisabled = true;
    private SwipeDismissTouchListener swipeTouchListener;

    private ArrayList<EventItem> eventItems;
    private ArrayList<ClassPublicClip> clipItems;

    private TextView titleText;
    private TextView statusText;
    TextView hintText;
    private ImageView batteryPlug;
    private ImageView batteryIcon;
    private TextView batteryText;
    private EditableHeader headerView;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout controlsLayout;
    private RelativeLayout calendarContainer;
    private RelativeLayout hidingEventsLayout;
    private TextView hidingEventsText;

    private com.facebook.d facebookCallbacks;
    private a_2 destinationPicker;
    boolean isDestinationPopupRequested = false;
    boolean isSettingsReturn = false;

    private StatusThread statusThread;

    String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    RelativeLayout talkBackLayout;
    Switch repeatSwitch;
    RelativeLayout micButton;
    TextView pressButtonText;
    ProgressBar talkProgressBar;
    ProgressBar talkButtonProgressBar;
    TextView micButtonText;

    DeviceSettings deviceSettings;

    /**
     * onStillImageReady opens the viewer only when this equals the current device ID. It is reset
     * to null after every callback.
     */
    private String pendingStillDeviceId = null;
    /**
     * The delay used by reloadEventsForDate: 0 normally, 1000 ms for 2000 ms after a load.
     */
    private int refreshDelayMs = 0;

    private volatile boolean isStillRequestBusy = false;
    volatile boolean isUpdatingStream = false;
    volatile boolean isConnecting = false;

    PopupWindow calendarPopup;

    private Timer dateTimer;
    private Timer clipsTimer;

    private PlaybackTracker viewTracker;

    /**
     * Passed to populateListAtPosition when the adapters are rebuilt; reset to 0 on back and when
     * the date filter is cancelled.
     */
    int eventsScrollPosition;
    int clipsScrollPosition;

    PopupWindow popupWindow;
    FacebookLiveSession facebookLive;
    BubbleLayout popupLayout;

    private final ApiClient apiClient = new ApiClient();
    boolean hasFacebookStats = false;
    private Boolean offlineWarningShown = false;
    boolean isTalkBackActive = false;

    private String commentCount;
    private String likeCount;
    private String viewCount;
    private String liveViewCount;

    private LoadMoreScrollListener scrollLoader;
    private View calendarView;
    private TextView calendarDateText;
    private CalendarDay selectedDate;
    private MaterialCalendarView calendarWidget;
    private ImageButton prevDateButton;
    private ImageButton nextDateButton;
    private ImageButton cancelDateButton;

    // Custom Fonts:
    private final Typeface museoSans500Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans500/MuseoSans500.otf");

    private final Typeface museoSans300Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans300/MuseoSans300.otf");

    private final Typeface museoSans100Font = Typeface.createFromAsset(PelvilorApplication.getInstance().getAssets(), "fonts/MuseoSans100/MuseoSans100.otf");

    EditableHeader.EditModeListener headerEditListener;

    // Reloads the events when the list is scrolled near its end:
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            new FetchEventsTask(true).execute(new String[0]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check that the same user is still logged in and select the device from the login data ("userid.deviceid"):
        if (ActivityMainActivity.pendingLogin != null) {

            String selectedLogin = ActivityMainActivity.pendingLogin;
            // A missing preference reads as the string "null", which is treated as no previous
            // user.
            String lastLogin = AppState.instance.prefs.getString("lastLoggedInUser", "null");

            String[] loginData = selectedLogin.split("\\.");

            // If the last logged in user is matching the login data, i.e. the same user has just logged in again:
            if (lastLogin != null && !lastLogin.equalsIgnoreCase("null") && lastLogin.equalsIgnoreCase(loginData[0])) {

                String lastLoggedInDevice = loginData[1];

                boolean deviceFound = false;

                // The loop does not stop at a match, so if several cameras share the ID the last
                // one is selected.
                for (int i = 0; i < AppState.instance.cameras.size(); i++) {
                    if (AppState.instance.cameras.get(i).deviceId.equalsIgnoreCase(lastLoggedInDevice)) {
                        SelectedDevice.camera = AppState.instance.cameras.get(i);
                        deviceFound = true;
                    }
                }

                if (!deviceFound) {
                    // Check if the selected device is among the non-visible devices:
                    for (int i = 0; i < AppState.instance.allCameras.size(); i++) {
                        if (AppState.instance.allCameras.get(i).deviceId.equalsIgnoreCase(lastLoggedInDevice)) {

                            // A device found only among all cameras is made visible again, and its
                            // hidden entry is removed and saved.
                            AppState.instance.cameras.add(AppState.instance.allCameras.get(i));
                            SelectedDevice.camera = AppState.instance.allCameras.get(i);

                            // Remove the camera from the hidden camera IDs:
                            for (int x = 0; x < AppState.instance.hiddenCameraIds.size(); x++) {
                                if (AppState.instance.hiddenCameraIds.get(x).equalsIgnoreCase(lastLoggedInDevice)) {
                                    AppState.instance.hiddenCameraIds.remove(x);
                                    AppState.instance.saveCameras();
                                }
                            }
                        }
                    }
                }
            } else {
                // A different user is logged in now:
                Analytics.logEvent("login_no_longer_valid_p");
                showDialog(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.error),
                        PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.alert_for_different_user),
                        0);
            }

            // Cleared so the login check runs once per pending login.
            ActivityMainActivity.pendingLogin = null;
        }

        setContentView(R.layout.activity_coverflow_livestream);

        Analytics.logScreen("device_dtls_v");

        AppState.instance.refreshInterval = 60;

        RelativeLayout headerViewLayout = (RelativeLayout) findViewById(R.id.header);
        if (headerViewLayout != null) {
            this.headerView = new EditableHeader(headerViewLayout, this);
            this.headerView.setLeftVisibility(View.VISIBLE);
            this.headerView.setRightVisibility(View.VISIBLE);
            this.titleText = this.headerView.titleEditText;
        } else {
            this.titleText = new TextView(this);
        }

        this.titleText = this.headerView.titleEditText;

        // With the literals shown this comparison is false, so the distributor layout is inflated.
        int layoutId = "cctv".equals("main")
                ? SelectedDevice.camera.isInstaller()
                ? R.layout.layout_segmented_group_for_installers
                : R.layout.layout_segmented_group_basic
                : R.layout.layout_segmented_group_for_distributors;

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
        thumbnailView.setVisibility(View.VISIBLE);

        // Set the thumbnail right away:
        thumbnailView.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
        thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.nocamera));

        // The thumbnail URL is <serverUrl>/getthumb/<cameraUid>/<thumbPath>/<userToken>, the same
        // form as in refreshThumbnail.
        String thumbUrl = SelectedDevice.camera.serverUrl + "/getthumb/" + SelectedDevice.camera.cameraUid + "/"
                + SelectedDevice.camera.thumbPath + "/" + AppState.instance.userToken;
        d_2 imageLoader = ImageConfig.getImageLoader();
        ImageView imageView = thumbnailView;
        // These options match the ones in refreshThumbnail; change both together so the first
        // image and later refreshes look the same.
        c_2.a options = new c_2.a();
        options.b = R.drawable.nocamera;
        options.c = R.drawable.nocamera;
        options.n = ImageConfig.getDisplayOptions();
        options.l = 0;
        options.h = true;
        options.i = true;
        imageLoader.a(thumbUrl, imageView, options.a());

        // Update the battery indicator for the first time, showing that it's not online:
        PelvilorUtils.updateBatteryIndicator(this,
                batteryPlug,
                batteryIcon,
                true,
                batteryText,
                SelectedDevice.camera.batteryLevel,
                SelectedDevice.camera.pluggedIn,
                SelectedDevice.camera.charging);

        k.a(getApplicationContext());
        facebookCallbacks = new com.facebook.b.e();

        if (!"cctv".equals("main") || PelvilorUtils.isTabletLayout()) {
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

        // Created before setupControls because the go-live and intro handlers read facebookLive.
        // This activity receives its callbacks.
        facebookLive = FacebookLiveSession.create(SelectedDevice.camera, "", "", "EVERYONE", "REGULAR", this);

        setupControls();

        resetScrollPositions();

        selectTab("live");

        hideCalendarControls();

        ((ImageView) findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);

        this.facebookGoLiveButton.setVisibility(View.INVISIBLE);

        com.facebook.login.f.a().a(facebookCallbacks, new com.facebook.f() {
            @Override
            public void a(Object o) {
                com.facebook.login.g result = (com.facebook.login.g) o;

                if (result.a.d != null) {
                    facebookLive.accessToken = result.a.d;
                }
                if (!facebookLive.destinations.isEmpty()) {
                    facebookLive.destinations.clear();
                }
                requestFacebookPermissions();
            }

            @Override
            public void a() {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.STOPPED;
            }

            @Override
            public void a(h error) {
                new StringBuilder("Facebook login error: ").append(error.toString());
                if (AccessToken.a() != null) {
                    requestFacebookPermissions();
                }
            }
        });

        deviceSettings = new DeviceSettings(SelectedDevice.camera, this, new SettingsSync.StateCallback() {
            @Override
            public void onStateChanged(boolean queued) {
                updateUi();
            }

            @Override
            public void onStateRefreshed() {
                updateUi();
            }
        });

        deviceSettings.fetch(false);

        // The live session uses these settings when the status thread confirms a stream, so this
        // must be set before resetLiveSession and startStatusThread.
        facebookLive.deviceSettings = deviceSettings;
        resetLiveSession();

        // The status thread drives the first events fetch and the opening of playback; nothing
        // earlier in onCreate starts either.
        startStatusThread();

        // The system calls this only on a later change, so it is called once here to apply the
        // layout for the starting orientation.
        onConfigurationChanged(getResources().getConfiguration());
    }

    final void resetScrollPositions() {
        this.eventsScrollPosition = 0;
        this.clipsScrollPosition = 0;
    }

    private void setupControls() {
        try {
            int cloudRecordingCount = 0;
            isFirstLoad = false;

            swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            titleText.setTypeface(museoSans300Font);
            titleText.setText(AppState.truncate(SelectedDevice.camera.name, 24));

            swipeTouchListener = new SwipeDismissTouchListener(listView, this);
            listView.setOnTouchListener(swipeTouchListener);

            hintText = (TextView) findViewById(R.id.hint);
            if (hintText != null) {
                hintText.setTypeface(museoSans100Font);
            }

            // This runs before the segmented group listener is attached below, so checking the
            // events button here does not start a fetch.
            if (!eventsRadio.isChecked()) {
                eventsRadio.toggle();
            }

            // Count the cameras with cloud recording enabled:
            for (int i = 0; i < AppState.instance.allCameras.size(); i++) {
                if (AppState.instance.allCameras.get(i).cloudRecordingEnabled) {
                    cloudRecordingCount++;
                }
            }

            // A limit of 0 or less asks the user to contact the installer. A limit of 3 with 2
            // cloud cameras gives cloud_recording_not_enabled. A limit of 2 with 2 gives
            // to_enable_cloud_recording. Hidden cameras are counted too.
            if (AppState.instance.cloudInfo.limit <= 0) {
                hidingEventsText.setText(R.string.contact_installer_cloud_recording);
            } else if (AppState.instance.cloudInfo.limit > 0
                    && AppState.instance.cloudInfo.limit > cloudRecordingCount) {
                hidingEventsText.setText(R.string.cloud_recording_not_enabled);
            } else {
                hidingEventsText.setText(R.string.to_enable_cloud_recording);
            }

            // If not a cloud recording camera then show the message:
            if (SelectedDevice.camera.cloudRecordingEnabled) {
                hidingEventsLayout.setVisibility(View.INVISIBLE);
            } else {
                hidingEventsLayout.setVisibility(View.VISIBLE);
            }

            // An open settings screen is entered directly. Otherwise settingsBusy blocks repeated
            // taps while the settings are fetched, and offline or unloaded cameras get a dialog
            // instead.
            settingsCog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCamera().settingsOpen) {
                        startActivity(new Intent(ActivityCoverFlowStream.this, ActivitySettingsNew.class).putExtra("menuScreen", 0));
                    } else if (!selectedCamera().settingsBusy) {
                        // Check if the device is offline, or its status was not yet loaded:
                        if (selectedCamera().status == Camera.CameraStatus.OFFLINE
                                || selectedCamera().status == Camera.CameraStatus.LOADING || selectedCamera().status == Camera.CameraStatus.UNKNOWN) {
                            selectedCamera().settingsBusy = false;
                            showDialog(PelvilorUtils.getString(PelvilorApplication.getInstance(), R.string.device_offline),
                                    PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.device_offline),
                                    4);
                        } else {
                            selectedCamera().settingsBusy = true;

                            new DeviceSettings(selectedCamera(), ActivityCoverFlowStream.this, new SettingsSync.StateCallback() {
                                @Override
                                public void onStateChanged(boolean queued) {
                                    // The settings screen opens only when the state change was not
                                    // queued, and settingsBusy is cleared in both cases so the cog
                                    // works again.
                                    if (!queued) {
                                        startActivity(
                                                new Intent(ActivityCoverFlowStream.this, ActivitySettingsNew.class)
                                                        .putExtra("menuScreen", 0));
                                    }
                                    selectedCamera().settingsBusy = false;
                                }

                                @Override
                                public void onStateRefreshed() {
                                }
                            }).fetch(true);
                        }
                    }
                }
            });

            headerEditListener = new EditableHeader.EditModeListener() {
                @Override
                public void onEditModeEnabled() {
                    headerView.setEditMode(true);

                    headerView.titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The rename runs off the UI thread. The header can be touched only
                            // through runOnUiThread, which is why edit mode is left in a posted
                            // runnable.
                            new Thread() {
                                @Override
                                public void run() {

                                    // In offline mode nothing is saved or synced, but edit mode is
                                    // still left and the typed title is shown.
                                    if (!PelvilorUtils.isOfflineMode()) {
                                        // Show the loading window:
                                        showDialog("", "", 13);

                                        // Update the title:
                                        PelvilorUtils.updateDeviceName(selectedCamera().cameraUid, headerView.titleEditText.getText().toString());

                                        // Update the local settings, and sync:
                                        AppState.instance.saveSettings();
                                        if (deviceSettings != null) {
                                            deviceSettings.getEditor().putString("DeviceName", headerView.titleEditText.getText().toString());
                                            deviceSettings.getEditor().putString("LastSetBy", deviceSettings.getLastSetBy());
                                            deviceSettings.getEditor().commit();

                                            deviceSettings.sync(new String[]{"DeviceName", "LastSetBy"});
                                        }

                                        hideDialog();
                                    }

                                    // Leave edit mode, whether the title was applied or not:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerView.setEditMode(false);
                                            titleText.setText(headerView.titleEditText.getText().toString());
                                        }
                                    });
                                }
                            }.start();

                            // Every editor action is consumed, so any action key finishes the
                            // rename, not just Done.
                            return true;
                        }
                    });

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(headerView.titleEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            };
            headerView.editModeListener = headerEditListener;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openClipEditor(position);
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull to refresh passes true, so the current adapters are kept and only
                    // their items are replaced.
                    new FetchEventsTask(true).execute(new String[0]);
                }
            });

            segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.eventButton) {
                        currentTab = 0;
                        showCalendarButton();
                    } else {
                        currentTab = 1;
                        hideCalendarButton();
                    }
                    // Switching tabs fetches with isRefresh false, which rebuilds both adapters
                    // and reapplies the saved scroll position for the new tab.
                    new FetchEventsTask(false).execute(new String[0]);
                }
            });

            if (facebookGoLiveButton != null) {
                facebookGoLiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Streaming opens the stats dialog; with no access token the intro popup
                        // asks for login; otherwise the destination popup is requested before
                        // going live.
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
                calendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (calendarPopup != null && calendarPopup.isShowing()) {
                            dismissCalendarPopup();
                        } else {
                            showCalendarPopup();
                        }
                    }
                });
            }

            if (!"cctv".equals("main") || PelvilorUtils.isTabletLayout()) {
                backgroundLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                contentLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                controlsLayout.setBackgroundColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_grey));
                segmentedGroup.setTintColor(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_dark_grey));
            }
        } catch (Exception e) {
            new StringBuilder("Failed to set screen. ").append(e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is handled as the microphone request. When access is granted, the list gives way
        // to the talk button.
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
                // The rationale check is false when the user has blocked the request for good, so
                // only then is the dialog pointing to settings shown.
                if (!shouldShowRequestPermissionRationale(audioPermissions[0])) {
                    Analytics.logEvent("device_dtls_talk_perm_p");
                    showDialog(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.microphone_access),
                            PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.requires_access_microphone),
                            0);
                }
                break;
            default:
                break;
        }
    }

    //region facebook

    final void startFacebookLive() {
        if (facebookLive.accessToken != null && facebookLive.pageAccessToken != null) {
            if (facebookLive.state != FacebookLiveSession.FacebookLiveState.STREAMING) {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.AUTHENTICATED;
            }
            onGoLiveRequested();
        } else {
            if (facebookLive.state != FacebookLiveSession.FacebookLiveState.STREAMING) {
                facebookLive.state = FacebookLiveSession.FacebookLiveState.AUTHENTICATING;
            }
            com.facebook.login.f.a().b(this, Arrays.asList(new String[]{"publish_video", "manage_pages", "publish_pages"}));
        }
    }

    /**
     * The destination list must not be empty, because the first destination is shown and
     * preselected. Any open popup is replaced.
     */
    final void showLiveStreamCreationPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

        this.popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.custom_facebook_live_stream_creation_popup, null);
        this.popupWindow = com.daasuu.bl.c.a(this, this.popupLayout);
        this.popupWindow.setFocusable(true);

        final ImageView goLiveButton = (ImageView) this.popupLayout.findViewById(R.id.go_live_button);
        final EditText captionText = (EditText) this.popupLayout.findViewById(R.id.edit_text_box);
        final TextView destinationText = (TextView) this.popupLayout.findViewById(R.id.destination_text);
        this.popupWindow.showAtLocation(goLiveButton, Gravity.CENTER_HORIZONTAL, 0, 0);

        this.destinationPicker = new a_2<>(this);
        final ArrayList<FacebookDestination> destinations = this.facebookLive.destinations;
        ArrayList<String> destinationStrings = new ArrayList<>();

        destinationText.setText(Html.fromHtml(destinations.get(0).type + ": <u>" + destinations.get(0).name + "</u>"));
        for (FacebookDestination destination : destinations) {
            destinationStrings.add(destination.type + ": " + destination.name);
        }

        this.destinationPicker.a(destinationStrings);

        // Turn off cycling on all wheels:
        com.bigkoo.pickerview.d.b wheelOptions = this.destinationPicker.a;
        wheelOptions.b.setCyclic(false);
        wheelOptions.c.setCyclic(false);
        wheelOptions.d.setCyclic(false);

        // Select the first option on all wheels:
        com.bigkoo.pickerview.d.b selectOptions = this.destinationPicker.a;
        if (selectOptions.h) {
            if (selectOptions.f != null) {
                selectOptions.c.setAdapter(new com.bigkoo.pickerview.a.a<>(selectOptions.f));
                selectOptions.c.setCurrentItem(0);
            }
            if (selectOptions.g != null) {
                selectOptions.d.setAdapter(new com.bigkoo.pickerview.a.a<>(selectOptions.g));
                selectOptions.d.setCurrentItem(0);
            }
        }
        selectOptions.b.setCurrentItem(0);
        selectOptions.c.setCurrentItem(0);
        selectOptions.d.setCurrentItem(0);

        // Matches the wheels reset to position 0 above, so the session's destination and the
        // picker agree before any scroll.
        this.facebookLive.selectedDestination = destinations.get(0);
        this.destinationPicker.b = new a_2.a() {
            @Override
            public void a(int position) {
                if (ActivityCoverFlowStream.this.popupWindow != null) {
                    ActivityCoverFlowStream.this.popupWindow.setFocusable(true);
                    ActivityCoverFlowStream.this.popupWindow.setOutsideTouchable(true);
                    ActivityCoverFlowStream.this.popupWindow.update();
                }
                destinationText.setText(Html.fromHtml(AppState.truncate(destinations.get(position).type + ": <u>" + destinations.get(position).name + "</u>", 30)));
                destinationText.setGravity(Gravity.CENTER_HORIZONTAL);
                ActivityCoverFlowStream.this.facebookLive.selectedDestination = destinations.get(position);
            }
        };
        this.destinationPicker.f_3 = new com.bigkoo.pickerview.b.a() {
            @Override
            public void a() {
                if (ActivityCoverFlowStream.this.popupWindow != null) {
                    ActivityCoverFlowStream.this.popupWindow.setFocusable(true);
                    ActivityCoverFlowStream.this.popupWindow.setOutsideTouchable(true);
                    ActivityCoverFlowStream.this.popupWindow.update();
                }
            }
        };
        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logButton("device_dtls_fblive_start_b");
                if (facebookLive != null && facebookGoLiveButton != null && captionText != null) {
                    String caption = captionText.getText().toString();
                    facebookLive.caption = caption;
                    // Both buttons are disabled to block a second start. The stream started,
                    // connected, stopped and reset callbacks enable the header button again.
                    goLiveButton.setClickable(false);
                    facebookGoLiveButton.setClickable(false);
                    showDialog("", "", 3);
                    FacebookLiveSession facebookLiveSession = facebookLive;
                    // The start task runs only with a page token and a chosen destination.
                    if (facebookLiveSession.pageAccessToken != null && facebookLiveSession.selectedDestination != null) {
                        facebookLiveSession.state = FacebookLiveSession.FacebookLiveState.STARTING;
                        facebookLiveSession.new StartStreamTask().execute(new String[0]);
                    }
                    if (ActivityCoverFlowStream.this.destinationPicker.b()) {
                        ActivityCoverFlowStream.this.destinationPicker.c();
                    }
                }
            }
        });
    }

    private void showFacebookIntroPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        this.popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.custom_facebook_live_intro_popup, null);
        this.popupWindow = com.daasuu.bl.c.a(this, this.popupLayout);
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
     * Dialog type 18 is the stats dialog that updateFacebookStatsText fills in; confirming it
     * stops the stream.
     */
    private void showFacebookLiveStats() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        showConfirmDialog("", "", 18, new MessageDialog.Listener() {
            @Override
            public void onConfirm(int requestCode) {
                facebookLive.stop();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void requestFacebookPermissions() {
        String[] requiredPermissions = FacebookLiveSession.getRequiredPermissions();
        if (requiredPermissions != null) {
            // An empty first entry means no permission is missing, so the profile id and name are
            // requested. A null array does nothing.
            if (requiredPermissions[0].equals("")) {
                // All permissions granted: request the user's id and name:
                GraphRequest request = GraphRequest.a(AccessToken.a(), facebookLive.createProfileCallback());
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name");
                request.d = parameters;
                request.b();
            } else {
                com.facebook.login.f.a().b(this, Arrays.asList(requiredPermissions));
            }
        }
    }

    /**
     * The UI is reset before the session attaches to the camera, so state from a previous camera
     * does not stay on screen.
     */
    private void resetLiveSession() {
        onFacebookLiveReset();
        facebookLive.attach(SelectedDevice.camera);
    }

    public void showDestinationWheel(View view) {
        // Focus and outside touches are turned off while the wheel shows; both picker callbacks
        // turn them back on.
        if (this.popupWindow != null) {
            this.popupWindow.setFocusable(false);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.update();
        }
        this.destinationPicker.a();
    }

    @Override
    public final void onGoLiveRequested() {
        // The creation popup opens only when the user asked for it, and the flag is cleared so
        // later callbacks do not reopen it. Settings are applied in every case.
        if (this.isDestinationPopupRequested) {
            showLiveStreamCreationPopup();
            this.isDestinationPopupRequested = false;
        } else if (this.isSettingsReturn) {
            this.isSettingsReturn = false;
        }
        SelectedDevice.camera.applySettings(true, deviceSettings);
    }

    @Override
    public final void onDestinationsUpdated() {
        ArrayList<FacebookDestination> destinations = this.facebookLive.destinations;
        ArrayList<String> destinationStrings = new ArrayList<>();
        for (FacebookDestination destination : destinations) {
            destinationStrings.add(destination.type + ": " + destination.name);
        }
        if (!destinationStrings.isEmpty() && this.destinationPicker != null) {
            this.destinationPicker.a(destinationStrings);
        }
    }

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
        Analytics.logEvent("device_dtls_fblive_started_p");
        showDialog(PelvilorUtils.getString(this, R.string.live_stream_started), PelvilorUtils.getString(this, R.string.now_streaming_to_facebook), 4);
    }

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
        // A true flag logs a stop and shows the stopped dialog on the UI thread; false logs a stop
        // error and shows an error dialog.
        if (z) {
            Analytics.logEvent("device_dtls_fblive_stopped_p");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.live_stream_stopped), PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.no_longer_streaming_facebook), 4);
                    if (facebookGoLiveButton != null) {
                        facebookGoLiveButton.setImageResource(R.drawable.fb_live_off);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            Analytics.logEvent("device_dtls_fblive_stop_err_p");
            showDialog(PelvilorUtils.getString(this, R.string.error), PelvilorUtils.getString(this, R.string.unable_stop_facebook_live), 0);
        }
    }

    @Override
    public final void onFacebookStreamStartFailed() {
        Analytics.logEvent("device_dtls_fblive_start_err_p");
        showDialog(PelvilorUtils.getString(this, R.string.error), PelvilorUtils.getString(this, R.string.problem_sending_stream_facebook), 0);
    }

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

    @Override
    public final void onFacebookLiveReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The stats dialog (type 18) is closed so it does not outlive the stream.
                if (dialog != null && dialog.isVisible() && dialog.type == 18) {
                    dialog.dismiss();
                }
                hideDialog();
                if (facebookGoLiveButton != null) {
                    facebookGoLiveButton.setImageResource(R.drawable.fb_live_off);
                    facebookGoLiveButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public final void onFacebookStatsReceived(Map map) {
        if (map != null) {
            // All four keys must be present as Integer values, or toString throws here.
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
        // Also runs when the map is null, showing the last values received.
        updateFacebookStatsText();
    }

    @Override
    public final void onFacebookLoginRequested() {
        startFacebookLive();
    }

    final void updateFacebookStatsText() {
        // dialog must be set here. The text is filled only while the stats dialog (type 18) is
        // showing, and "%s" in value_views is replaced literally.
        if (dialog.type == 18) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((TextView) dialog.view.findViewById(R.id.comments_text)).setText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.comments) + " " + commentCount);
                        ((TextView) dialog.view.findViewById(R.id.total_viewers_text)).setText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.value_views).replace("%s", viewCount));
                        ((TextView) dialog.view.findViewById(R.id.live_viewers_text)).setText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.live_viewers) + " " + liveViewCount);
                        ((TextView) dialog.view.findViewById(R.id.likes_text)).setText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.likes) + " " + likeCount);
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
        // running must be cleared before the interrupt, because the loop swallows the interrupt
        // and exits only by re-reading this flag.
        if (statusThread != null) {
            statusThread.running = false;
            statusThread.interrupt();
            statusThread = null;
        }
    }

    /**
     * Any running thread is stopped first, so onCreate and onResume never leave two threads
     * polling.
     */
    private void startStatusThread() {
        stopStatusThread();
        statusThread = new StatusThread();
        statusThread.start();
    }
    //endregion

    private void startPlayback(final boolean start, final boolean stills) {
        runOnUiThread(new Runnable() {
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
                                ? PelvilorUtils.getString(getApplicationContext(), R.string.live_stills)
                                : PelvilorUtils.getString(getApplicationContext(), R.string.live_video));
                        Analytics.logPlayback(selectedCamera().deviceId);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    if (start) {
                        // If a player is already open, only report when it is playing:
                        if (player != null && player.getState() != MediaPlayer.PlayerState.Closed) {
                            if (player.getState() == MediaPlayer.PlayerState.Started) {
                                notifyPlaybackStarted();
                            }
                            return;
                        }

                        String url;
                        if (PelvilorUtils.isFeatureEnabled("LowLatencyViewing",
                                new DeviceSettings(selectedCamera(), ActivityCoverFlowStream.this, null).getPrefs(), true)) {
                            url = "rtmps://"
                                    + selectedCamera().streamHost
                                    + ":443/pelvilor/"
                                    + selectedCamera().streamPath
                                    + "?userToken=" + AppState.instance.userToken;
                        } else {
                            url = "https://"
                                    + selectedCamera().streamHost
                                    + "/pelvilor/"
                                    + selectedCamera().streamPath
                                    + "/playlist.m3u8?userToken=" + AppState.instance.userToken;
                        }

                        MediaPlayer.MediaPlayerCallback callback = new MediaPlayer.MediaPlayerCallback() {
                            @Override
                            public int Status(int notifyCode) {
                                new StringBuilder("PlayerNotifyCode is :").append(MediaPlayer.PlayerNotifyCodes.forValue(notifyCode));
                                // forValue returns null for codes it does not know. Those are
                                // ignored here, because a switch on a null enum throws
                                // NullPointerException.
                                if (MediaPlayer.PlayerNotifyCodes.forValue(notifyCode) == null) {
                                    return 0;
                                }
                                switch (MediaPlayer.PlayerNotifyCodes.forValue(notifyCode)) {
                                    case VRP_SURFACE_ACQUIRE:
                                        // The first surface acquire counts as the first frame. The
                                        // tracker logs "showframe", is sent once and is cleared,
                                        // so later acquires only refresh the UI.
                                        notifyPlaybackStarted();
                                        if (viewTracker != null) {
                                            viewTracker.logEvent("showframe");
                                            viewTracker.frameShown = true;
                                            viewTracker.send();
                                            viewTracker = null;
                                        }
                                        return 0;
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
                                    case CP_INIT_FAILED:
                                    case CP_CONNECT_FAILED:
                                    case CP_INTERRUPTED:
                                    case PLP_CLOSE_FAILED:
                                    case PLP_BUILD_FAILED:
                                    case PLP_PLAY_FAILED:
                                    case PLP_ERROR:
                                        new StringBuilder("onOpenError() ").append(player.hashCode());
                                        if (statusThread != null) {
                                            // With no break before the next group, an open error
                                            // also runs the playback-error branch and calls
                                            // stopPlayback a second time with a different reason.
                                            stopPlayback("player_error");
                                            // Clearing lastMode is what triggers the retry. The
                                            // next status pass sees the mode as changed and calls
                                            // startPlayback again. After onPause the status thread
                                            // is null, so errors then do not schedule a reopen.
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

                        // openPlayer posts another runnable, so the player is created and opened
                        // after this run returns. The tracker below is therefore started before
                        // Open is called.
                        openPlayer(config, callback);

                        // One tracker per playback attempt. It stays set until the first frame or
                        // stopPlayback, so a repeated start while waiting does not create another.
                        if (viewTracker == null) {
                            viewTracker = new PlaybackTracker(ActivityCoverFlowStream.this);
                            viewTracker.start("view_live");
                            viewTracker.startOffset = 0.0d;

                            JSONObject viewDetails = new JSONObject();
                            try {
                                viewDetails.put("device", selectedCamera().deviceId);
                            } catch (JSONException ex) {
                            }
                            viewTracker.details = viewDetails;

                            viewTracker.begin();
                        }
                    } else {
                        stopPlayback("stopped_manually");
                    }

                    // In video mode the thumbnail stays visible with the loading bar until the
                    // first frame hides both. Stills mode gets no player event, so its status text
                    // and playback log are set here.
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
                                ? PelvilorUtils.getString(getApplicationContext(), R.string.live_stills)
                                : PelvilorUtils.getString(getApplicationContext(), R.string.live_video));
                        Analytics.logPlayback(selectedCamera().deviceId);
                    }
                } catch (Exception e) {
                    new StringBuilder("Failed to handle media stream: ").append(e.toString());
                }
            }
        });
    }

    /**
     * The player is created once, added to main_media_frame, and reused for every later Open.
     * Closing it does not remove the view.
     */
    private void openPlayer(final MediaPlayerConfig config, final MediaPlayer.MediaPlayerCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new MediaPlayer(ActivityCoverFlowStream.this);
                    ((FrameLayout) findViewById(R.id.main_media_frame)).addView(player);
                }
                player.Open(config, callback);
            }
        });
    }

    private void stopPlayback(final String reason) {
        // This acts only when there is no player or the player is Started. An opening, paused or
        // closed player is left alone, and so is the tracker. A stop during connection therefore
        // neither closes the player nor sends the view event.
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
            if (this.viewTracker != null) {
                this.viewTracker.logEvent("cancel");
                PlaybackTracker tracker = this.viewTracker;
                // The reason is attached only to a started, unfinished tracker holding at most 25
                // events, so the list reaches at most 26 entries.
                if (tracker.started && !tracker.finished && tracker.events.size() <= 25) {
                    JSONObject reasonEvent = new JSONObject();
                    try {
                        reasonEvent.put("reason", reason);
                    } catch (JSONException e) {
                    }
                    tracker.events.add(reasonEvent);
                }
                this.viewTracker.send();
                // The tracker is cleared after sending, so each playback attempt reports once. The
                // first-frame branch in the player callback clears it in the same way.
                this.viewTracker = null;
            }
        }
    }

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
     * stays.
     */
    private void refreshThumbnail() {
        final ImageView imageView = thumbnailView;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                d_2 imageLoader = ImageConfig.getImageLoader();
                if (SelectedDevice.camera.serverUrl != null && SelectedDevice.camera.thumbPath != null && SelectedDevice.camera.cameraUid != null) {
                    String selectedCameraThumbUrl = SelectedDevice.camera.serverUrl
                            + "/getthumb/" + SelectedDevice.camera.cameraUid + "/" + SelectedDevice.camera.thumbPath
                            + "/" + AppState.instance.userToken;

                    c_2.a options = new c_2.a();
                    options.b = R.drawable.nocamera;
                    options.c = R.drawable.nocamera;
                    options.n = ImageConfig.getDisplayOptions();
                    options.l = 0;
                    options.h = true;
                    options.i = true;
                    imageLoader.a(selectedCameraThumbUrl, imageView, options.a());
                }
            }
        });
    }

    //region Activity Overrides
    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on while this activity is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (statusOverlayText != null) {
            statusOverlayText.setVisibility(View.GONE);
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // The lists are repopulated at once from the cached events or clips before the status
        // thread fetches again.
        if (this.currentTab == 0) {
            PelvilorUtils.populateList(this, this.eventItems, SelectedDevice.camera.events, this.eventsAdapter, this.listView);
        } else if (this.currentTab == 1) {
            PelvilorUtils.populateList(this, this.clipItems, SelectedDevice.camera.clips, this.clipsAdapter, this.listView);
        }

        resetLiveSession();
        startStatusThread();
        selectTab("live");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The status thread stops first, so it cannot reopen playback after the player is paused
        // and stopped.
        stopStatusThread();
        if (player != null) {
            player.onPause();
            stopPlayback("onPause()");
        }
        headerView.setEditMode(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The timeline flag is cleared before super.onDestroy so no date filter state outlives the
        // screen.
        PelvilorUtils.timelineActive = false;
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public final boolean isSwipeEnabled() {
        return !swipeDisabled;
    }

    @Override
    public final void deleteEvents(int[] pos) {
        try {
            if (currentTab == 0) {
                for (int i : pos) {
                    PelvilorUtils.deleteEvent(this, SelectedDevice.camera.events.get(i).eventId, SelectedDevice.camera, false);
                    SelectedDevice.camera.events.remove(i);
                }

                PelvilorUtils.populateList(this, this.eventItems, SelectedDevice.camera.events, this.eventsAdapter, this.listView);
            } else if (currentTab == 1) {
                for (int i : pos) {
                    // The task copies the clip's fields in its constructor with sharing turned
                    // off, so clearing and removing the clip next does not change the request.
                    new EditClipTask(SelectedDevice.camera.clips.get(i)).execute(new String[0]);

                    // Remove the shared icons:
                    SelectedDevice.camera.clips.get(i).allowPelvilor = 0;
                    SelectedDevice.camera.clips.get(i).shared = 0;
                    SelectedDevice.camera.clips.remove(i);
                }

                PelvilorUtils.populateList(this, this.clipItems, SelectedDevice.camera.clips, this.clipsAdapter, this.listView);
            }
        } catch (Exception e) {
            new StringBuilder("failed to dismiss event: ").append(e.toString());
        }
    }

    @Override
    public final void openClipEditor(int position) {
        if (this.currentTab == 1) {
            // Pass the public clip details to ActivityPublicClipCreation:
            String logger = SelectedDevice.camera.serverUrl;
            String uid = SelectedDevice.camera.cameraUid;
            String clipId = SelectedDevice.camera.clips.get(position).id;
            long stTime = SelectedDevice.camera.clips.get(position).startTime;
            long endTime = SelectedDevice.camera.clips.get(position).endTime;
            int allowM = SelectedDevice.camera.clips.get(position).allowPelvilor;
            int shared = SelectedDevice.camera.clips.get(position).shared;
            String title = SelectedDevice.camera.clips.get(position).title;
            // A title stored as the string "null" is passed on as empty.
            if (title.equals(null) || title.equals("null")) {
                title = "";
            }
            String description = SelectedDevice.camera.clips.get(position).description;
            String categoryId = SelectedDevice.camera.clips.get(position).categoryId;
            int favourite = SelectedDevice.camera.clips.get(position).favourite;

            String stillUrl = "https://clipcdn.pelvilor.com/clips/" + SelectedDevice.camera.clips.get(position).id + "/splash.jpg";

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

    @Override
    public final void onSwipeDismiss(final SwipeDismissTouchListener swipeListener, int position) {
        if (currentTab == 0) {
            // Deletion is confirmed unless canShowEventPopUp has been turned off; it defaults to
            // true.
            if (AppState.instance.prefs.getBoolean("canShowEventPopUp", true)) {
                Analytics.logEvent("device_dtls_delete_event_p");
                showConfirmDialog(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.event_delete_title),
                        PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.event_delete_message),
                        2, new MessageDialog.Listener() {
                            @Override
                            public void onConfirm(int requestCode) {
                                swipeListener.confirmDismiss(requestCode, 2);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                // Dismiss without notice:
                final View downView = swipeListener.downView;
                final int downPosition = swipeListener.downPosition;
                ++swipeListener.pendingCount;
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
                swipeListener.resetSwipe();
            }
        } else if (currentTab == 1) {
            // Clips shared to the app get the edit-unshare dialog (type 14), others the plain
            // unshare dialog (type 19). Both confirm with code 14.
            if (SelectedDevice.camera.clips.get(position).allowPelvilor == 1) {
                showConfirmDialog(
                        PelvilorUtils.getString(
                                PelvilorApplication.getInstance(),
                                R.string.pelvilor_dismiss_listener_edit_unshare_text),
                        "",
                        14,
                        new MessageDialog.Listener() {
                            @Override
                            public void onConfirm(int requestCode) {
                                swipeListener.confirmDismiss(requestCode, 14);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                showConfirmDialog(
                        PelvilorUtils.getString(
                                PelvilorApplication.getInstance(),
                                R.string.unshare),
                        "",
                        19,
                        new MessageDialog.Listener() {
                            @Override
                            public void onConfirm(int requestCode) {
                                swipeListener.confirmDismiss(requestCode, 14);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    // An update is required if the device's firmware is older than the app version:
    private static boolean isUpdateRequired() {
        boolean updateRequired = false;

        Camera currentSelectedDevice = SelectedDevice.camera;

        if (!currentSelectedDevice.isInstaller()) {

            String deviceFirmwareStr = currentSelectedDevice.firmwareVersion;
            String currentVersion = AppConfig.appVersion;

            if (deviceFirmwareStr != null && !deviceFirmwareStr.equalsIgnoreCase("null")) {
                // Drop the build number, e.g. "4.0.37 (8420)":
                currentVersion = currentVersion.split("\\s+")[0];
                deviceFirmwareStr = deviceFirmwareStr.split("\\s+")[0];
                deviceFirmwareStr = deviceFirmwareStr.split("\\(")[0];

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
                        // Missing parts count as 0, and an app part is read only where the
                        // firmware has the same part. Firmware "4" against app "4.5.2" compares
                        // majors only and gives false.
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

                    // App "4.5.2" against firmware "4.4.9": the majors are equal and minor 4 < 5,
                    // so an update is required. Firmware "5.0.0" gives false, because its higher
                    // major blocks the lower-part checks.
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

    static boolean supportsTalkBack(Camera camera) {
        String firmwareVersion = camera.firmwareVersion;
        boolean atLeast450 = PelvilorUtils.isVersionAtLeast(firmwareVersion, "4.5.0");
        boolean atLeast440 = PelvilorUtils.isVersionAtLeast(firmwareVersion, "4.4.0");
        boolean newAudio = camera.hasNewAudio();
        // Cameras with the new audio need firmware 4.5.0 or later for talk-back; the others need
        // 4.4.0 or later.
        return atLeast450 && newAudio || atLeast440 && !newAudio;
    }

    final void showTalkButton() {
        swipeRefresh.setVisibility(View.GONE);
        talkBackLayout.setVisibility(View.VISIBLE);
        repeatSwitch.setVisibility(View.VISIBLE);

        View micView = micButton;
        // A new recorder is made on each call. Its volume percent fits the progress bar, whose
        // maximum is 100.
        final AudioRecorder audioRecorder = new AudioRecorder(new AudioRecorder.Listener() {
            @Override
            public void onVolumeChanged(final int percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        talkProgressBar.setProgress(percent);
                    }
                });
            }
        });
        // Recording runs only while the button is held: down starts, up or cancel stops, and every
        // touch is consumed.
        micView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        audioRecorder.start();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        audioRecorder.stop();
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    //endregion

    //region UI

    private void updateUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Camera device = selectedCamera();

                    // Update the status text if it has changed:
                    if (statusThread != null) {
                        // The same synchronized updateStatus as the status thread, so the status
                        // text reacts at once to settings changes.
                        statusThread.updateStatus(device);
                    }

                    PelvilorUtils.updateBatteryIndicator(
                            ActivityCoverFlowStream.this,
                            batteryPlug,
                            batteryIcon,
                            false,
                            batteryText,
                            device.batteryLevel,
                            device.pluggedIn,
                            device.charging);

                    if (currentTab == 0) {
                        emptyClipsText.setVisibility(View.GONE);
                        clipChartButton.setVisibility(View.GONE);

                        // Only update the list if a date is not selected:
                        if (selectedDate == null) {
                            PelvilorUtils.populateList(ActivityCoverFlowStream.this, eventItems, selectedCamera().events,
                                    eventsAdapter, listView);
                        }
                    } else if (currentTab == 1 && selectedCamera().clips != null) {
                        if (selectedCamera().clips.size() == 0) {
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
                            PelvilorUtils.populateList(ActivityCoverFlowStream.this, clipItems,
                                    sortClips(selectedCamera().clips), clipsAdapter, listView);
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

    private ArrayList<ClassPublicClip> sortClips(ArrayList<ClassPublicClip> clips) {
        // A new list is returned, so the list adapter never holds the camera's list itself.
        ArrayList<ClassPublicClip> sortedClips = new ArrayList<>();
        if (clips != null) {
            Collections.sort(clips, new Comparator<ClassPublicClip>() {
                @Override
                public int compare(ClassPublicClip lhs, ClassPublicClip rhs) {
                    // The later startTime sorts first. Start times 100, 300 and 200 come out as
                    // 300, 200, 100. Collections.sort also reorders the camera's own list in
                    // place.
                    return ((Long) lhs.startTime).compareTo((Long) rhs.startTime) == 1 ? -1 : 1;
                }
            });
            for (int i = 0; i < clips.size(); i++) {
                sortedClips.add(clips.get(i));
            }
        }
        return sortedClips;
    }

    private void setHintState(int visibility, int color) {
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

    private void updateRepeatSwitch() {
        if (repeatSwitch != null && deviceSettings != null) {
            // The listener is detached while the stored value is applied, so loading the switch
            // does not write PlaySoundOnAlert back and start a sync.
            repeatSwitch.setOnCheckedChangeListener(null);
            repeatSwitch.setChecked(deviceSettings.getPrefs().getBoolean("PlaySoundOnAlert", false));
            repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (deviceSettings != null) {
                        deviceSettings.getEditor().putBoolean("PlaySoundOnAlert", isChecked);
                        deviceSettings.getEditor().putString("LastSetBy", deviceSettings.getLastSetBy());
                        deviceSettings.getEditor().commit();

                        deviceSettings.sync(new String[]{"PlaySoundOnAlert", "LastSetBy"});
                    }
                }
            });
        }
    }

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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Move the player to the full screen content view:
            View playerView = findViewById(R.id.media_frame_holder);
            // A view can have only one parent; adding it while still attached throws
            // IllegalStateException, so it is always detached first.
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
            // The status bar takes 40% of the screen width, for example 768 px on a 1920 px wide
            // landscape screen.
            statusViewParams.width = (int) (screenWidth * 0.4f);
            statusViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            statusView.setLayoutParams(statusViewParams);
            statusView.setBackgroundResource(R.layout.shape_live_stream_status_bar_two);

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
            // The height is three quarters of the width for a 4:3 view, for example 1080 px wide
            // gives 810 px high.
            params.height = (int) (params.width / (4.f / 3.0f));
            parentLayout.setLayoutParams(params);

            if (thumbnailView != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            RelativeLayout statusView = (RelativeLayout) findViewById(R.id.statusBarHolder);
            RelativeLayout.LayoutParams statusViewParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            statusViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            statusView.setLayoutParams(statusViewParams);
            statusView.setBackgroundResource(R.layout.shape_live_stream_status_bar);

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
    protected final void onConnectionLost() {
        // The status text changes before playback stops, so the user sees the reconnect state at
        // once.
        setStatusText(PelvilorUtils.getString(this, R.string.contacting_camera___));
        stopPlayback("network_down");
        super.onConnectionLost();
    }

    @Override
    protected final void onConnectionRestored() {
        // Clearing the events makes the restarted thread's first pass load them fresh.
        SelectedDevice.camera.events = null;
        startStatusThread();
        super.onConnectionRestored();
    }

    @Override
    public final void onDataRefresh() {
        updateUi();
    }

    @Override
    public void onBackPressed() {
        // The cached clips and events are dropped so that this screen fetches them again the next
        // time it opens.
        SelectedDevice.camera.clips = null;
        SelectedDevice.camera.events = null;
        this.resetScrollPositions();

        super.onBackPressed();
        Analytics.logButton("device_dtls_back_b");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for the Login request code is passed to the callback manager.
        if (requestCode == com.facebook.b.e.b.Login.a()) {
            this.facebookCallbacks.a(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onStillImageReady() {
        // Only open the screen if the device that received the image is the current device:
        if (SelectedDevice.camera.deviceId.equals(pendingStillDeviceId)
                && HttpRequester.download(SelectedDevice.camera.serverUrl + "/gethdstill?uid="
                + SelectedDevice.camera.cameraUid + "&token=" + AppState.instance.userToken, ActivityImageViewer.getImagePath())
                != null) {
            startActivity(new Intent(ActivityCoverFlowStream.this, ActivityImageViewer.class));
        }

        // Now allow another request:
        this.pendingStillDeviceId = null;
        this.isStillRequestBusy = false;
        this.hideDialog();
    }

    public void nextDateSelected(View view) {
        // selectedDate must be set; the arrows are shown only while a date is selected. If no
        // later recording date exists, nothing changes.
        CalendarDay nextSelectedDate = this.selectedDate;
        if (SelectedDevice.camera.recordingDates != null) {
            for (String recordingDate : SelectedDevice.camera.recordingDates) {
                // recordingDates entries start with a date in YYYY-MM-DD form. Calendar months
                // start at 0, so 1 is taken from the month.
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                String dayFromString = recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.DATE, Integer.parseInt(dayFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                CalendarDay newDate = CalendarDay.a(calendar);
                // Find the closest recording date after the selected one:
                if (nextSelectedDate.equals(this.selectedDate)) {
                    if (newDate.b(this.selectedDate)) {
                        nextSelectedDate = newDate;
                    }
                } else if (newDate.b(this.selectedDate) && newDate.a(nextSelectedDate)) {
                    nextSelectedDate = newDate;
                }
            }
        }
        if (!nextSelectedDate.equals(this.selectedDate)) {
            this.calendarWidget.a(this.selectedDate, false);
            this.calendarWidget.a(nextSelectedDate, true);
            if (nextSelectedDate.b != this.selectedDate.b) {
                this.calendarWidget.b();
            }
            this.selectedDate = nextSelectedDate;
            reloadEventsForDate();
        }
    }

    public void prevDateSelected(View view) {
        // As in nextDateSelected, but for the closest earlier recording date; with none, nothing
        // changes.
        CalendarDay prevSelectedDate = this.selectedDate;
        if (SelectedDevice.camera.recordingDates != null) {
            for (String recordingDate : SelectedDevice.camera.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                String dayFromString = recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.DATE, Integer.parseInt(dayFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                CalendarDay newDate = CalendarDay.a(calendar);
                // Find the closest recording date before the selected one:
                if (prevSelectedDate.equals(this.selectedDate)) {
                    if (newDate.a(this.selectedDate)) {
                        prevSelectedDate = newDate;
                    }
                } else if (newDate.a(this.selectedDate) && newDate.b(prevSelectedDate)) {
                    prevSelectedDate = newDate;
                }
            }
        }
        if (!prevSelectedDate.equals(this.selectedDate)) {
            this.calendarWidget.a(this.selectedDate, false);
            this.calendarWidget.a(prevSelectedDate, true);
            if (prevSelectedDate.b != this.selectedDate.b) {
                this.calendarWidget.a();
            }
            this.selectedDate = prevSelectedDate;
            reloadEventsForDate();
        }
    }

    /**
     * Drops the date filter and the cached lists, then does a full fetch that rebuilds the
     * adapters from the top.
     */
    public void cancelCalendarSelected(View view) {
        resetCalendar();
        SelectedDevice.camera.clips = null;
        SelectedDevice.camera.events = null;
        resetScrollPositions();
        new FetchEventsTask(false).execute(new String[0]);
    }

    public final void reloadEventsForDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Date selectedCalendarDate = ActivityCoverFlowStream.this.selectedDate.b();
                // The header text uses the default locale for the month name, for example "07 Mar"
                // style, while event times are shifted separately below.
                final String dateString = new SimpleDateFormat("dd MMM yyyy").format(selectedCalendarDate);

                ActivityCoverFlowStream.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCoverFlowStream.this.calendarDateText.setText(dateString);
                        ActivityCoverFlowStream.this.listView.setSelection(0);
                    }
                });

                // Both timers are cancelled first, so an older pending load or delay reset cannot
                // run after this selection.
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
                        // For 2000 ms after a load, the next date change waits 1000 ms, and the
                        // earlier timer was cancelled above. Quick taps on next or previous
                        // therefore load only the last chosen day.
                        refreshDelayMs = 1000;
                        // The events list must already exist here; it is cleared before the load
                        // so the list shows only the chosen day.
                        selectedCamera().events.clear();

                        // Convert the selected day to the camera's time zone:
                        Calendar defaultTimeZoneCalendar = GregorianCalendar.getInstance(TimeZone.getDefault());
                        TimeZone defaultTimeZone = TimeZone.getDefault();

                        // The local offset is taken at the current moment, not on the chosen day,
                        // so a daylight saving change between the two is not applied.
                        long defaultTimeZoneMs = defaultTimeZone.getOffset(defaultTimeZoneCalendar.getTimeInMillis());
                        double localOffsetSec = defaultTimeZoneMs / (1000.0);
                        // Example: local UTC+1 gives 3600 s and a timeZoneOffsetHours of 2 gives
                        // -7200 s. The total of -3600 s moves local midnight of the chosen day
                        // back one hour.
                        double cameraOffsetSec = selectedCamera().timeZoneOffsetHours * (-3600.0 /* sec/h */);
                        int totalOffsetSec = (int) (localOffsetSec + cameraOffsetSec);

                        defaultTimeZoneCalendar.setTime(selectedCalendarDate);
                        defaultTimeZoneCalendar.add(Calendar.SECOND, totalOffsetSec);

                        Date offsetDate = defaultTimeZoneCalendar.getTime();
                        AppState.instance.loadEvents(selectedCamera(), true, offsetDate.getTime());

                        PelvilorUtils.populateList(ActivityCoverFlowStream.this, eventItems, selectedCamera().events, eventsAdapter, listView);
                        // Matches the 59-item limit given to the scroll loader in
                        // populateAdapters. The loader must exist, which it does once the events
                        // tab has been populated.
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
        PelvilorUtils.timelineActive = true;
    }

    public final void showCalendarPopup() {
        boolean firstRun;
        if (calendarView == null) {
            calendarView = LayoutInflater.from(this).inflate(R.layout.custom_calendar_popup, null);
            firstRun = true;
        } else {
            firstRun = false;
        }
        // A new popup is made each time, sized to contentLayout. The -height offset places it over
        // contentLayout instead of below it.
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

            calendarWidget.a(new TodayHighlightDecorator(PelvilorApplication.getInstance().getResources().getColor(R.color.pelvilor_orange), CalendarDay.a(currentDate)));
            calendarWidget.setOnDateChangedListener(new o() {
                @Override
                public void a(CalendarDay date) {
                    selectedDate = date;
                    reloadEventsForDate();
                }
            });

            if (selectedDate != null) {
                calendarWidget.a(selectedDate, true);
            }
        }

        // If the calendar dates need to be refreshed, update the date range and unset the flag:
        if (SelectedDevice.camera.needsCalendarRefresh) {
            SelectedDevice.camera.needsCalendarRefresh = false;
            MaterialCalendarView.b calendarState = calendarWidget.f;
            MaterialCalendarView.c stateBuilder = calendarWidget.new c(calendarState);
            stateBuilder.d = getEarliestRecordingDate();
            stateBuilder.e = getLatestRecordingDate();
            stateBuilder.a();
            calendarWidget.a(new UnrecordedDayDecorator());
        }
    }

    public final void dismissCalendarPopup() {
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        }
    }

    private void showCalendarControls() {
        // The controls appear only with a selected date; hideCalendarControls collapses the
        // container to height 0.
        if (selectedDate != null) {
            nextDateButton.setVisibility(View.VISIBLE);
            prevDateButton.setVisibility(View.VISIBLE);
            cancelDateButton.setVisibility(View.VISIBLE);
            calendarDateText.setVisibility(View.VISIBLE);
            calendarContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.activity_coverflow_livestream_linearLayout_layout_height);
        }
    }

    private void hideCalendarControls() {
        nextDateButton.setVisibility(View.INVISIBLE);
        prevDateButton.setVisibility(View.INVISIBLE);
        cancelDateButton.setVisibility(View.INVISIBLE);
        calendarDateText.setVisibility(View.INVISIBLE);
        calendarContainer.getLayoutParams().height = 0;
    }

    public final void resetCalendar() {
        ((ImageView) findViewById(R.id.calendar)).setImageResource(R.drawable.calendar_clear);

        dismissCalendarPopup();

        hideCalendarControls();

        // The widget's selection is cleared before selectedDate is dropped, while the old day is
        // still known.
        if (calendarWidget != null) {
            calendarWidget.a(selectedDate, false);
        }
        selectedDate = null;

        PelvilorUtils.timelineActive = false;
    }

    public final void showCalendarButton() {
        showCalendarControls();

        ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
        calendarImage.setVisibility(View.VISIBLE);
        calendarImage.setEnabled(true);
    }

    public final void hideCalendarButton() {
        dismissCalendarPopup();
        hideCalendarControls();

        ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
        calendarImage.setVisibility(View.INVISIBLE);
        calendarImage.setEnabled(false);
    }

    public static boolean hasRecordingOn(CalendarDay d) {
        if (SelectedDevice.camera.recordingDates != null) {
            for (String recordingDate : SelectedDevice.camera.recordingDates) {
                // Compares the first 10 characters of each entry with the day as yyyy-MM-dd,
                // scanning every entry for each day the calendar asks about.
                String dateString = recordingDate.substring(0, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, d.a);
                calendar.set(Calendar.DATE, d.c);
                calendar.set(Calendar.MONTH, d.b);
                if (dateString.equals(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()))) {
                    return true;
                }
            }
        }
        return false;
    }

    // First day of the month of the earliest recording date:
    private static CalendarDay getEarliestRecordingDate() {
        CalendarDay date = null;
        if (SelectedDevice.camera.recordingDates != null) {
            for (String recordingDate : SelectedDevice.camera.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                CalendarDay newDate = CalendarDay.a(calendar);
                if (date != null && !newDate.a(date)) {
                    newDate = date;
                }
                date = newDate;
            }
        }
        // With no recording dates, the range starts on the first day of the current month.
        if (date == null) {
            Calendar calendar = CalendarDay.a().c();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            date = CalendarDay.a(calendar);
        }
        return date;
    }

    // Last day of the month of the latest recording date:
    private static CalendarDay getLatestRecordingDate() {
        CalendarDay date = null;
        if (SelectedDevice.camera.recordingDates != null) {
            for (String recordingDate : SelectedDevice.camera.recordingDates) {
                String yearFromString = recordingDate.substring(0, 4);
                String monthFromString = recordingDate.substring(5, 7);
                recordingDate.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(yearFromString));
                calendar.set(Calendar.MONTH, Integer.parseInt(monthFromString) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                CalendarDay newDate = CalendarDay.a(calendar);
                if (date != null && !newDate.b(date)) {
                    newDate = date;
                }
                date = newDate;
            }
        }
        // With no recording dates, the range ends on the last day of the current month, for
        // example the 29th in a leap-year February.
        if (date == null) {
            Calendar calendar = CalendarDay.a().c();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date = CalendarDay.a(calendar);
        }
        return date;
    }

    // Disables the days without recordings:
    public final class UnrecordedDayDecorator implements com.prolificinteractive.materialcalendarview.i {
        @Override
        public final boolean a(CalendarDay day) {
            return !hasRecordingOn(day);
        }

        @Override
        public final void a(com.prolificinteractive.materialcalendarview.j view) {
            view.e = true;
            view.a = true;
        }
    }

    // Greys out the days without recordings:
    public final class TodayHighlightDecorator implements com.prolificinteractive.materialcalendarview.i {
        private final int highlightColor;
        private final CalendarDay highlightDay;

        public TodayHighlightDecorator(int highlightColor, CalendarDay day) {
            this.highlightColor = highlightColor;
            this.highlightDay = day;
        }

        @Override
        public final boolean a(CalendarDay day) {
            return !hasRecordingOn(day);
        }

        @Override
        public final void a(com.prolificinteractive.materialcalendarview.j view) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.LTGRAY);
            if (view.d != null) {
                view.d.add(new com.prolificinteractive.materialcalendarview.j.a(foregroundSpan));
                view.a = true;
            }
        }
    }

    // Unshares a public clip:
    private final class EditClipTask extends AsyncTask<String, Void, String> {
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

        public EditClipTask(ClassPublicClip clip) {
            clipId = clip.id;
            clipTitle = clip.title;
            clipDescription = clip.description;
            categoryId = clip.categoryId;
            shared = 0;
            allowPelvilor = 0;
            favourite = clip.favourite;
            startTime = clip.startTime;
            endTime = clip.endTime;
            // The duration is the end minus the start, for example 61000 - 1000 = 60000.
            duration = (int) (endTime - startTime);
        }

        @Override
        protected String doInBackground(String... params) {
            return submitEdit();
        }

        private String submitEdit() {
            String baseUrl = selectedCamera().serverUrl;
            String cameraUid = selectedCamera().cameraUid;
            String loginToken = AppState.instance.userToken;
            String urlEncodedClipTitle;
            String urlEncodedClipDescription;
            try {
                urlEncodedClipTitle = URLEncoder.encode(clipTitle, "UTF-8");
                urlEncodedClipDescription = URLEncoder.encode(clipDescription, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                com.google.a.a.a.a.a.a.a(e);
                return null;
            }

            // Only the title and description are URL-encoded. Sharing is always sent as off, and
            // the token goes both in the query and in the x-token header.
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
            headers.put("x-token", AppState.instance.userToken);
            HttpRequester.request(apiCommand, "GET", headers);
            // The server reply is not read; the task always returns null.
            return null;
        }
    }

    final class FetchEventsTask extends AsyncTask<String, Void, String> {
        private boolean isRefresh = false;
        private boolean hasMore = false;

        public FetchEventsTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected final String doInBackground(String... params) {
            // The load always starts from offset 0, unlike the date reload, which passes the
            // shifted start of the chosen day.
            hasMore = AppState.instance.loadEvents(selectedCamera(), isRefresh, 0L);
            AppState.instance.refreshCamera(selectedCamera());
            return null;
        }

        @Override
        protected final void onPreExecute() {
            // Create the event & clip adapters only on initial population:
            if (!this.isRefresh) {
                populateAdapters();
            }
            setRefreshing(this.isRefresh);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-refresh fetch rebuilds the adapters again with the loaded data. A refresh only
            // refills the current adapters.
            if (!this.isRefresh) {
                populateAdapters();
            } else if (currentTab == 0) {
                if (emptyClipsText != null) {
                    emptyClipsText.setVisibility(View.GONE);
                }
                if (clipChartButton != null) {
                    clipChartButton.setVisibility(View.GONE);
                }
                PelvilorUtils.populateList(ActivityCoverFlowStream.this, eventItems, selectedCamera().events, eventsAdapter, listView);
            } else if (currentTab == 1 && selectedCamera().clips != null) {
                if (selectedCamera().clips.size() == 0) {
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
                    PelvilorUtils.populateList(ActivityCoverFlowStream.this, clipItems, sortClips(selectedCamera().clips), clipsAdapter, listView);
                }
            }
            stopRefreshing();
        }

        final void populateAdapters() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // New item lists and adapters each time, so no earlier adapter keeps receiving
                    // items.
                    eventItems = new ArrayList<>();
                    clipItems = new ArrayList<>();
                    eventsAdapter = new EventListAdapter(ActivityCoverFlowStream.this, eventItems, selectedCamera());
                    clipsAdapter = new ClipListAdapter(ActivityCoverFlowStream.this, clipItems);

                    if (currentTab == 0) {
                        // The hint is shown only for cameras that are not OFFLINE, and is hidden
                        // once events exist.
                        if (hintText != null && selectedCamera().status != Camera.CameraStatus.OFFLINE) {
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
                            listView.setOnScrollListener(scrollLoader);
                        }

                        if (selectedCamera().events != null) {
                            if (selectedCamera().events.size() <= 0) {
                                if (hintText != null && selectedCamera().status != Camera.CameraStatus.OFFLINE) {
                                    hintText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                PelvilorUtils.populateListAtPosition(ActivityCoverFlowStream.this, eventItems, selectedCamera().events, eventsAdapter, listView, eventsScrollPosition);
                                if (hintText != null) {
                                    hintText.setVisibility(View.GONE);
                                }
                            }
                        } else if (hintText != null && selectedCamera().status != Camera.CameraStatus.OFFLINE) {
                            hintText.setVisibility(View.VISIBLE);
                        }
                    } else if (currentTab == 1) {
                        if (listView != null) {
                            listView.setAdapter(clipsAdapter);
                            // No scroll loader for public clips:
                            listView.setOnScrollListener(null);
                        }

                        if (selectedCamera().clips != null) {
                            if (selectedCamera().clips.size() == 0) {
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
                                PelvilorUtils.populateListAtPosition(ActivityCoverFlowStream.this, clipItems, sortClips(selectedCamera().clips), clipsAdapter, listView, clipsScrollPosition);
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

    class StatusThread extends Thread {
        private final String logTag = StatusThread.class.getSimpleName();
        public boolean running = true;
        public boolean pendingRefresh = false;
        private boolean firstRun = true;
        /**
         * Starts as "default" so the first live pass with any other mode counts as a mode change.
         * Null always forces a restart on the next live pass.
         */
        String lastMode = "default";
        /**
         * Starts empty, so the first pass in a stills mode with a non-empty still source refreshes
         * the thumbnail.
         */
        private String lastSource = "";
        private final long refreshIntervalMs;
        private long lastRefreshTime;

        StatusThread() {
            refreshIntervalMs = 30000L;
            lastRefreshTime = 0L;
        }

        @Override
        public void run() {
            // The camera is read once when the thread starts, and the loop keeps polling this same
            // object. Marking it unconnected makes the first live pass request a fresh live
            // session.
            Camera cam = selectedCamera();
            cam.connected = false;

            while (this.running) {
                try {
                    if (AppState.instance.isLoggedIn()) {

                        // Check the device status every 30 seconds:
                        if (System.currentTimeMillis() - this.lastRefreshTime > 30000L && AppState.instance.isLoggedIn()) {
                            if (!selectedCamera().settingsOpen) {
                                new DeviceSettings(selectedCamera(), ActivityCoverFlowStream.this).checkStatus();
                            }
                            this.lastRefreshTime = System.currentTimeMillis();
                        }

                        // The first pass only: the upgrade prompt, the initial full events fetch
                        // and the "contacting" text, then a 1500 ms pause before any live session
                        // request. Restarting the thread runs this again.
                        if (this.firstRun) {
                            if (AppConfig.upgradeCheckEnabled && isUpdateRequired()) {
                                Analytics.logEvent("device_dtls_upgrade_camera_p");
                                showDialog(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.update_required),
                                        PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.update_app_best_functionality),
                                        8);
                            }

                            new StringBuilder("LiveStreamDebug: Getting events: ").append(System.currentTimeMillis());
                            new FetchEventsTask(false).execute(new String[0]);

                            this.firstRun = false;
                            setStatusText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.contacting_camera___));
                            Thread.sleep(1500L);
                        }

                        // Request a live session if the camera is live but not connected yet:
                        if (!"stills".equalsIgnoreCase(cam.streamMode) && !cam.connected
                                && cam.status == Camera.CameraStatus.LIVE) {
                            List<BasicNameValuePair> requestParams = new ArrayList<>();
                            requestParams.add(new BasicNameValuePair("uid", cam.cameraUid));
                            requestParams.add(new BasicNameValuePair("token", AppState.instance.userToken));

                            new StringBuilder("RefreshStream - Go go go! ").append(getId());
                            // A network failure, or a reply without "result" or
                            // "facebookStreamId", throws here. The rest of the pass is skipped and
                            // the loop tries again while running is true.
                            JSONObject requestResult = apiClient.request(cam.serverUrl + "/livesession", requestParams).getJSONObject("result");

                            new StringBuilder("FacebookLivePublish update device in update stream - Stream ID set to: ")
                                    .append(requestResult.getString("facebookStreamId"));
                            Camera.updateFromJson(requestResult, cam);
                        }

                        this.updateStatus(cam);
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    // Keep checking the status:
                }
            }

            this.interrupt();
        }

        /**
         * Synchronized because both this thread and updateUi on the UI thread call it for the same
         * camera state.
         */
        public final synchronized void updateStatus(Camera cam) {
            boolean hasMode = true;
            if (AppState.instance.isLoggedIn()) {
                if (facebookLive != null) {
                    final int facebookVisibility =
                            !cam.isInstaller() && cam.connected && !cam.streamMode.equals("audio_stills") ? View.VISIBLE : View.GONE;
                    FacebookLiveSession facebook = facebookLive;

                    // A stored stream ID ("null" counts as none) means a Facebook stream may still
                    // be running. With an access token it is checked remotely; without one it is
                    // assumed to be live. This runs on every status pass.
                    if (facebook.camera.facebookStreamId != null && facebook.camera.facebookStreamId.length() > 0
                            && !facebook.camera.facebookStreamId.equals("null")) {
                        new StringBuilder("This device was streaming with ID ").append(facebook.camera.facebookStreamId)
                                .append(" - not yet confirmed if it is still active");
                        if (facebook.accessToken != null) {
                            facebook.new CheckStreamTask("checkIfStreamActive").execute(new String[0]);
                        } else {
                            facebook.state = FacebookLiveSession.FacebookLiveState.STREAMING;
                            facebook.camera.applySettings(true, facebook.deviceSettings);
                            facebook.listener.onFacebookStreamConnected();
                            facebook.syncStatus();
                        }
                    } else if (facebook.state == FacebookLiveSession.FacebookLiveState.STREAMING) {
                        facebook.state = FacebookLiveSession.FacebookLiveState.STOPPED;
                        facebook.listener.onFacebookLiveReset();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            facebookGoLiveButton.setVisibility(facebookVisibility);
                        }
                    });
                }

                // Any status other than LIVE shows the thumbnail and clears lastMode, so the
                // stream restarts as soon as the camera is LIVE again.
                if (cam.status != Camera.CameraStatus.LIVE) {
                    showStoppedState();
                    Camera.CameraStatus status = cam.status;
                    if (Camera.CameraStatus.UNKNOWN != status) {
                        if (Camera.CameraStatus.STREAMINGDISABLED == status) {
                            setStatusText(getResources().getString(R.string.feed_cannot_start_connection));
                            // offlineWarningShown keeps this dialog to once per activity instance,
                            // although the status text is set on every pass.
                            if (!offlineWarningShown) {
                                Analytics.logEvent("device_dtls_live_unavailable_p");
                                showDialog("Live feed unavailable",
                                        PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.feed_cannot_start_connection),
                                        4);
                                offlineWarningShown = true;
                            }
                        } else if (Camera.CameraStatus.RECORDINGDISABLED == status) {
                            setStatusText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.paused));
                        } else if (Camera.CameraStatus.STANDBY == status) {
                            setStatusText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.standby));
                        } else if (Camera.CameraStatus.CELLULAROFF == status) {
                            setStatusText("Cellular data off");
                        } else {
                            setStatusText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.offline));
                        }
                    } else {
                        setStatusText(PelvilorUtils.getString(ActivityCoverFlowStream.this, R.string.offline));
                    }
                    lastMode = null;
                } else {
                    // Installer cameras always stream video only:
                    if (cam.isInstaller()) {
                        cam.streamMode = "video_only";
                    } else if (cam.streamMode.isEmpty()) {
                        hasMode = false;
                    }

                    // If the mode changed, start the required stream:
                    if (hasMode && !cam.streamMode.equalsIgnoreCase(this.lastMode)) {
                        if (cam.connected) {
                            new StringBuilder("Updating status to 'connecting' due to a change in the device mode. Mode: ")
                                    .append(cam.streamMode);
                            setStatusText(PelvilorUtils.getString(getApplicationContext(), R.string.connecting___));

                            if ("audio_stills".equalsIgnoreCase(cam.streamMode)) {
                                startPlayback(true, true);
                            } else if ("normal".equalsIgnoreCase(cam.streamMode)) {
                                startPlayback(true, false);
                            } else if ("video_only".equalsIgnoreCase(cam.streamMode)) {
                                startPlayback(true, false);
                            }

                            lastMode = cam.streamMode;
                        }

                        // Stills mode needs no connection. It closes any running stream through
                        // startPlayback(false, true), shows the thumbnail and records the mode so
                        // the next pass takes the unchanged-mode branch.
                        if ("stills".equalsIgnoreCase(cam.streamMode)) {
                            startPlayback(false, true);
                            lastMode = cam.streamMode;
                            setStatusText(PelvilorUtils.getString(getApplicationContext(), R.string.live_stills));
                        }
                    } else {
                        // If the connection has dropped:
                        if (!cam.connected && !"stills".equalsIgnoreCase(cam.streamMode)) {
                            stopPlayback("lost_connection");
                            lastMode = null;
                        }
                        new StringBuilder("Stills Mode: ").append(cam.streamMode);
                    }
                }

                // Update the image when the still source changed:
                if (("audio_stills".equalsIgnoreCase(cam.streamMode) || "stills".equalsIgnoreCase(cam.streamMode))
                        && !this.lastSource.equalsIgnoreCase(cam.stillSource)) {
                    this.lastSource = cam.stillSource;
                    refreshThumbnail();
                }
            }
        }
    }
}
