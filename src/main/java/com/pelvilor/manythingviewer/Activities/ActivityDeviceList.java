/*
 * Shows the current account's camera devices from AccountManager.instance.visibleDevices through
 * one shared DeviceListAdapter, drawn either in a one-column list RecyclerView or a multi-column
 * grid RecyclerView depending on the stored view mode. DeviceLoadTask logs in or reuses the token
 * in the background and refreshes device info and status. Back on the UI thread it calls
 * refreshDeviceList, which rebuilds deviceItems with a footer entry after the devices. onResume
 * starts several repeating jobs: a one-second list refresh that acts only after a hide was
 * flagged, a 30-second status poll of on-screen devices, a five-minute PollThread, and, through
 * DeviceLoadTask, a 30-second Rx interval; onPause and onDestroy stop them. Search text, the tag
 * dropdown, hide actions and the show-devices toggle change AccountManager state or the adapter
 * filter, then call refreshDeviceList.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.cache.events.FunctionSwitch;
import app.device.control.ActivityCallbacks;
import app.devices2.DeviceListAdapter;
import app.playback.callbacks.DeferredUiTask;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.ui.EventTracker;
import app.ui.GridSpanLookup;
import app.util.AppUtils;
import auth.AuthCallback;
import dialog.MessageDialogFragment;
import media.DeferredAction;
import presenter.DeviceListPresenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Device list screen that also acts as the DeviceListPresenter, so connection, HDMI and
 * device-change callbacks land here and are moved onto the UI thread before touching views.
 */
public class ActivityDeviceList extends ActivityPelvilorActivity implements DeviceListPresenter {


    /**
     * Used as the list view mode, as a loop start and as the dialog type passed by
     * updateConnectionState.
     */
    public static final int INITIAL_VALUE = 0;
    public final String logTag = "ActivityDeviceList";

    public boolean isRefreshing;
    public boolean isResumed;
    public boolean isLoading;
    /**
     * When true, refreshDeviceList does nothing except set isLoading, so the adapter keeps its old
     * contents until a later refresh runs with this flag cleared.
     */
    public boolean isRefreshBlocked;
    public boolean isUpdating;
    /**
     * Set to null in onPause, so each onResume creates a new thread; a Thread object can be
     * started only once.
     */
    public PollThread pollThread;
    /**
     * Both views are wrapped around the same deviceAdapter; setViewMode shows one and hides the
     * other.
     */
    public RecyclerView deviceListView, deviceGridView;
    public TextView deviceText;
    public RelativeLayout listContainer;
    public HeaderView headerBar;
    public ImageView tagDropdownArrow;
    public SwipeRefreshLayout listSwipeRefresh, gridSwipeRefresh;
    /**
     * Backing list handed to the adapter in onCreate; refreshDeviceList clears and refills this
     * same object rather than replacing it, so the adapter keeps seeing the current contents.
     */
    public ArrayList<CameraDevice> deviceItems;
    /**
     * Devices whose item views are attached right now, rebuilt by the scroll listener;
     * statusPollRunnable reads it to decide which devices to poll.
     */
    public ArrayList<CameraDevice> visibleDevices;
    /**
     * Distinct tag strings gathered from every device's extras in DeviceLoadTask.onPostExecute;
     * null until the first load finishes.
     */
    public Set<String> tagSet;
    public DeviceListAdapter deviceAdapter;
    /**
     * Field initializer that reads prefs before the constructor body, so AccountManager.instance
     * must already exist when the activity is created; 0 means list mode.
     */
    public int viewMode = AccountManager.instance.prefs.getInt("listViewOrder", 0);
    public Handler statusPollHandler;
    public Handler mainHandler;
    public Runnable periodicListRefresh;
    /**
     * Written by onHidden and cleared by periodicListRefresh, which turns many hide events into at
     * most one refresh per tick.
     */
    public boolean refreshRequested = false;

    public SearchView cameraSearchView;
    public Spinner tagsSpinner;
    public RelativeLayout cameraListLayout, noDevicesLayout;
    public TextView noCamerasText;
    /**
     * Delay in milliseconds between periodicListRefresh ticks.
     */
    public int listRefreshDelay = 1000;
    /**
     * Delay in milliseconds between statusPollRunnable passes.
     */
    public int statusPollDelay = 30000;

    public Runnable statusPollRunnable;
    /**
     * Current Rx interval subscription, replaced on each successful DeviceLoadTask and disposed in
     * onPause.
     */
    public Disposable refreshSubscription;
    public SearchView.OnQueryTextListener queryListener;
    public RecyclerView.OnScrollListener scrollListener;
    public RecyclerViewDragDropManager.OnItemDragEventListener reorderListener;
    public DeviceListAdapter.ItemListener hideDeviceListener;

    public ActivityDeviceList() {

        // Non-empty search text hides the tag dropdown arrow and empty text shows it again; the
        // text then becomes the adapter filter and the list is rebuilt on each keystroke.
        this.queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (!newText.isEmpty()) {
                    ActivityDeviceList.this.tagDropdownArrow.setVisibility(View.GONE);
                } else {
                    ActivityDeviceList.this.tagDropdownArrow.setVisibility(View.VISIBLE);
                }
                ActivityDeviceList.this.deviceAdapter.filterText = newText;
                ActivityDeviceList.this.refreshDeviceList();
                // Returning false leaves the SearchView to handle the event with its default
                // behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };

        // Coalesces refresh requests: if onHidden fires three times within one 1000 ms window, the
        // next tick clears the flag and rebuilds the list once.
        this.periodicListRefresh = new Runnable() {
            @Override
            public void run() {
                try {
                    if (ActivityDeviceList.this.refreshRequested) {
                        ActivityDeviceList.this.refreshRequested = false;
                        ActivityDeviceList.this.refreshDeviceList();
                    }
                } finally {
                    // Reposting from finally keeps the loop alive even if refreshDeviceList
                    // throws; onResume removes pending callbacks before calling run, so only one
                    // chain of posts exists.
                    ActivityDeviceList activityDeviceList = ActivityDeviceList.this;
                    activityDeviceList.mainHandler.postDelayed(activityDeviceList.periodicListRefresh, (long) ActivityDeviceList.this.listRefreshDelay);
                }
            }
        };
        // Only visible devices with statusCode 3 or 4 get a MotionThumbsTask, so off-screen devices are
        // never polled here. The repost in finally keeps the 30 s cycle alive if a task throws.
        this.statusPollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < ActivityDeviceList.this.visibleDevices.size(); i++) {
                        if (ActivityDeviceList.this.visibleDevices.get(i).statusCode == 4 || ActivityDeviceList.this.visibleDevices.get(i).statusCode == 3) {
                            CameraDevice device = ActivityDeviceList.this.visibleDevices.get(i);
                            // Each pass starts a new AsyncTask per matching device, with no check
                            // for a task still running from the previous pass.
                            device.new MotionThumbsTask(device).execute(new String[0]);
                        }
                    }
                } finally {
                    ActivityDeviceList activityDeviceList = ActivityDeviceList.this;
                    activityDeviceList.statusPollHandler.postDelayed(activityDeviceList.statusPollRunnable, (long) ActivityDeviceList.this.statusPollDelay);
                }
            }
        };



        // Tracks which devices are currently on screen so only those get their status polled
        this.scrollListener = new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass
                // changes the visible range without a scroll, so this branch captures the first
                // set of attached items.
                if (dy == 0) {

                    // getChildCount counts only item views currently attached, which is roughly
                    // what is on screen; the cast relies on setupRecyclerView having installed a
                    // GridLayoutManager.
                    int visibleItemCount = GridLayoutManager.class.cast(recyclerView.getLayoutManager()).getChildCount();
                    RecyclerView gridView = recyclerView;
                    ActivityDeviceList.this.visibleDevices = new ArrayList<>();

                    for (int i = 0; i < visibleItemCount; i++) {
                        View child = gridView.getChildAt(i);
                        if (child != null) {
                            Object tag = child.getTag();
                            if (tag != null) {
                                // Each item view's tag must be an Integer index into deviceItems;
                                // a tag of another type fails the cast, and an index past the end
                                // makes get throw.
                                ActivityDeviceList.this.visibleDevices.add(ActivityDeviceList.this.deviceItems.get(((Integer) tag).intValue()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Rebuilt on every state change, so the on-screen set is refreshed when a fling
                // settles or a drag starts.
                int visibleItemCount = GridLayoutManager.class.cast(recyclerView.getLayoutManager()).getChildCount();
                RecyclerView gridView = recyclerView;
                ActivityDeviceList.this.visibleDevices = new ArrayList<>();

                for (int i = 0; i < visibleItemCount; i++) {
                    View child = gridView.getChildAt(i);
                    if (child != null) {
                        Object tag = child.getTag();
                        if (tag != null) {
                            ActivityDeviceList.this.visibleDevices.add(ActivityDeviceList.this.deviceItems.get(((Integer) tag).intValue()));
                        }
                    }
                }
            }
        };
        // All drag callbacks are empty, so reorder events change nothing on this screen.
        this.reorderListener = new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }
        };

        // Hide action for one device: it takes the device's index in deviceItems and gets the
        // device at that index. The device's position is set to the last index of the visible list
        // before it is removed; with 5 visible devices that is 4. Its host goes into
        // hiddenDeviceIds, it leaves visibleDevices, and the list is rebuilt. The hidden ids are
        // written to storage later by saveHiddenIds in onPause.
        this.hideDeviceListener = new DeviceDeleteHandler() {
            @Override
            public void onHide(CameraDevice cam) {
                AnalyticsLogger.logPopup("device_list_hide_device_b");
                int position = ActivityDeviceList.this.deviceItems.indexOf(cam);
                CameraDevice device = ActivityDeviceList.this.getDeviceAt(position);
                AccountManager instance = AccountManager.instance;
                device.setDevicePosition(instance.visibleDevices.size() - 1);
                instance.hiddenDeviceIds.add(device.host);
                instance.visibleDevices.remove(device);
                ActivityDeviceList.this.refreshDeviceList();
            }
        };
    }

    /**
     * The list's remove-button listener; the hide and delete dialogs reach the screen through it.
     */
    public abstract class DeviceDeleteHandler implements DeviceListAdapter.ItemListener {
        /**
         * Gives subclasses an explicit handle on the outer activity.
         */
        public final ActivityDeviceList activity = ActivityDeviceList.this;
    }

    @Override
    public void onWentOffline() {
        // Both connectivity callbacks share one handler, which reads the offline flag itself and
        // picks the matching layout.
        updateConnectionState();
    }

    @Override
    public void onWentOnline() {
        updateConnectionState();
    }

    @Override
    public void onHidden() {
        // Sets a flag and leaves the rebuild to the next periodicListRefresh tick.
        refreshRequested = true;
    }

    public void logOut(View v) {
        AnalyticsLogger.logButtonClick("menu_log_out_b");
        // App data is reset before the welcome screen starts; this method itself does not finish
        // the current activity.
        AppUtils.resetAppData(getApplicationContext());
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    @Override
    public void onBackPressed() {
        AnalyticsLogger.logButtonClick("device_list_back_b");
        // The selected user id is cleared on every back press, whatever branch follows.
        AppUtils.saveSelectedUserId(null);
        // && binds tighter than ||, so user selection opens when there are at least two accounts
        // and findSingleUser returns null, or when groupsJson has any entry. Otherwise an active
        // subscription logs out, and anything else returns to function selection.
        if (AccountManager.instance.getAccountCount() >= 2 && findSingleUser() == null || AccountManager.instance.groupsJson.length() != 0) {
            startActivity(new Intent(this, ActivitySelectUser.class));
        } else if (AppUtils.isSubscriptionActive()) {
            logOut(null);
        } else {
            startActivity(new Intent(this, ActivitySelectFunction.class));
        }
        // The slide animation and finish apply after every branch, including the logout path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        AnalyticsLogger.logPageView("device_list_v");
        // commit writes synchronously, so the last-screen marker is stored before the rest of
        // setup runs.
        AccountManager.instance.prefsEditor.putInt("lastScreen", 1);
        AccountManager.instance.prefsEditor.commit();
        this.headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        this.headerBar.setTitleVisibility(View.VISIBLE);
        this.headerBar.setRightIconVisibility(View.VISIBLE);
        if (this.headerBar.rightIcon != null) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the icon is 40 dp; on a screen with
            // density 2.0 that is 80 px for both width and height.
            this.headerBar.rightIcon.getLayoutParams().width = (int) TypedValue.applyDimension(1, 40.0f, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            this.headerBar.rightIcon.getLayoutParams().height = (int) TypedValue.applyDimension(1, 40.0f, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            this.headerBar.rightIcon.requestLayout();
        }
        // This is the negation of the user-selection test in onBackPressed: the home icon appears
        // only when back will not lead to user selection. The argument 8 equals View.GONE.
        if (!(AccountManager.instance.getAccountCount() >= 2 && findSingleUser() == null) && AccountManager.instance.groupsJson.length() == 0) {
            this.headerBar.setBackIcon(R.drawable.home_icon);
            this.headerBar.setBackTextVisibility(8);
            this.headerBar.setBackIconSize(40, 40);
            this.headerBar.setBackIconMargins(15, 0, 0, 0);
        }
        TextView accountName = this.headerBar.titleEdit;
        accountName.setText(R.string.select_cameras);
        // Title precedence: a non-empty account name wins. Otherwise a non-empty alias is shown,
        // unless it equals the current account's userName, in which case the default
        // select-cameras text comes back.
        if (AccountManager.instance.currentAccountName == null || AccountManager.instance.currentAccountName.contentEquals("")) {
            if (!(AccountManager.instance.currentAccountAlias == null || AccountManager.instance.currentAccountAlias.contentEquals(""))) {
                accountName.setText(AccountManager.instance.currentAccountAlias);
                if (!(AccountManager.instance.findCurrentAccount().userName == null || AccountManager.instance.currentAccountAlias == null || !AccountManager.instance.findCurrentAccount().userName.contentEquals(AccountManager.instance.currentAccountAlias))) {
                    accountName.setText(R.string.select_cameras);
                }
            }
        } else {
            accountName.setText(AccountManager.instance.currentAccountName);
        }
        accountName.setTypeface(AppUtils.getTypefaceForStyle(1));
        this.listContainer = (RelativeLayout) findViewById(R.id.listContainer);
        this.deviceListView = (RecyclerView) findViewById(R.id.deviceList);
        this.deviceGridView = (RecyclerView) findViewById(R.id.deviceGrid);
        this.deviceText = (TextView) findViewById(R.id.deviceText);
        this.noDevicesLayout = (RelativeLayout) findViewById(R.id.noDevices);
        this.cameraListLayout = (RelativeLayout) findViewById(R.id.cameraList);
        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        this.noCamerasText = (TextView) findViewById(R.id.noCamerasText);
        this.listSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_list);
        this.gridSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_grid);
        // Only the list's pull-to-refresh starts enabled; setViewMode below sets both again for
        // the chosen mode.
        this.listSwipeRefresh.setEnabled(true);
        this.gridSwipeRefresh.setEnabled(false);
        this.cameraSearchView = (SearchView) findViewById(R.id.cameraSearchView);
        this.cameraSearchView.setOnQueryTextListener(this.queryListener);
        this.cameraSearchView.setIconifiedByDefault(false);
        this.tagsSpinner = (Spinner) findViewById(R.id.tagsSpinner);
        this.tagDropdownArrow = (ImageView) findViewById(R.id.tagDropdownImageView);
        this.listSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsLogger.logButtonClick("device_list_refresh_b");
                // Pull-to-refresh passes true, which makes doInBackground log in again even when
                // the token is valid.
                new DeviceLoadTask(true).execute(new String[0]);
            }
        });
        this.gridSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsLogger.logButtonClick("device_list_refresh_b");
                new DeviceLoadTask(true).execute(new String[0]);
            }
        });
        this.noCamerasText.setText(AppUtils.getLocalizedString(this, R.string.havent_set_up_devices));
        this.deviceText.setTypeface(AppUtils.getTypefaceForStyle(2));
        this.deviceText.setText(AppUtils.getLocalizedString(this, R.string.problem_connecting_tap_reload));
        this.deviceText.setVisibility(View.GONE);

        this.deviceItems = new ArrayList<>();
        // Seeded straight from visibleDevices, without the footer that refreshDeviceList appends
        // on later rebuilds.
        this.deviceItems.addAll(AccountManager.instance.visibleDevices);
        this.deviceAdapter = new DeviceListAdapter(this, this.deviceItems);
        this.visibleDevices = new ArrayList<>();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the list takes 70 percent of the screen width; for a 1920 px wide
            // display that is 1344 px.
            this.deviceListView.getLayoutParams().width = (int) (((float) displayMetrics.widthPixels) * 0.7f);
        }
        setupRecyclerView(this.deviceListView, 1);

        // The grid gets 3 columns in any orientation other than portrait and 2 in portrait; the
        // list above uses a single column.
        int columnCount = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 3 : 2;
        setupRecyclerView(this.deviceGridView, columnCount);
        // Must run after both recycler views and swipe layouts are assigned, since it toggles
        // them. It also logs a view-mode click and writes the preference on every create.
        setViewMode(this.viewMode);
        this.headerBar.rightButtonListener = new EventTracker(this);
        AppUtils.dispatchLogEntry("viewer_opened", getEventTracker(), true);
        // Both handlers are created on the main thread, so posted runnables run there. They must
        // exist before onResume, which posts to them and calls cancelStatusPoll.
        this.mainHandler = new Handler();
        this.statusPollHandler = new Handler();
    }

    /**
     * Loads devices in three phases: onPreExecute on the UI thread, doInBackground on a worker
     * thread, then onPostExecute back on the UI thread, which reads loginFailed set by the
     * background phase.
     */
    public class DeviceLoadTask extends AsyncTask<String, Void, String> {
        public final ActivityDeviceList activity = ActivityDeviceList.this;
        public boolean loginFailed;
        public boolean forceRefresh;

        public DeviceLoadTask(boolean refresh) {
            this.forceRefresh = false;
            this.forceRefresh = refresh;
        }

        @Override
        public String doInBackground(String... values) {
            // The network login is skipped only when the load is not forced, the list already has
            // devices and the token is valid; with forceRefresh true it is always attempted.
            if (!this.forceRefresh && !isDeviceListEmpty(ActivityDeviceList.this) && AccountManager.instance.isTokenValid()) {
                this.loginFailed = false;
            } else {
                this.loginFailed = AccountManager.instance.login() ? false : true;
            }
            // Device info and status are refreshed after a successful login, and also after a
            // failed one when no password is stored (null or empty).
            if (!this.loginFailed || (AccountManager.instance.password == null || AccountManager.instance.password.isEmpty())) {
                AccountManager.instance.refreshDeviceInfo();
                AccountManager.instance.fetchCameraStatus(AccountManager.instance.visibleDevices);
            }
            if (!this.loginFailed) {
                // The remaining steps run only after a successful login.
                ActivityDeviceList.this.stopStreams();
                new ThumbnailCacheThread(this).start();
                // The previous subscription is taken out of the activity's disposables before
                // being replaced, so repeated loads do not pile up entries there.
                if (refreshSubscription != null) {
                    ActivityDeviceList.this.disposables.remove(refreshSubscription);
                }
                // Periodic 30 second tick, repeated indefinitely; the first tick fires at once.
                Observable<Long> ticks = Observable.interval(0L, 30L, TimeUnit.SECONDS, Schedulers.computation());
                Scheduler workerScheduler = Schedulers.io();
                // Interval ticks are emitted on the computation scheduler and then observed on the
                // io scheduler, so ActivityCallbacks runs off the UI thread; repeat() resubscribes
                // whenever the stream completes.
                refreshSubscription = ticks.subscribeOn(workerScheduler).observeOn(workerScheduler).repeat()
                        .subscribe(new ActivityCallbacks(ActivityDeviceList.this, 8));
                disposables.add(refreshSubscription);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // The progress dialog appears in the cases where doInBackground may need to log in,
            // namely an empty list or an invalid token.
            if (isDeviceListEmpty(ActivityDeviceList.this) || !AccountManager.instance.isTokenValid()) {
                showDialog("", "", 3);
            }
        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is dismissed whether or not the login succeeded.
            dismissDialog();
            if (AccountManager.instance.currentAccountId.contentEquals("") && AccountManager.instance.currentAccountId.contentEquals("")) {
                AccountManager.instance.setCurrentAccount(AccountManager.instance.currentAccount);
            }

            // Runs after every load, so the offline layout or the rebuilt list reflects the new
            // status; the push redirect happens only after a successful login.
            updateConnectionState();
            refreshDeviceList();

            if (!this.loginFailed) {
                redirectForPush();
            }

            // Built from all devices, not only visible ones, so hidden devices' tags still appear;
            // the set drops duplicates. An exception on any device stops the scan and keeps the
            // tags gathered so far.
            tagSet = new HashSet<>();
            try {
                for (CameraDevice device : AccountManager.instance.devices) {
                    JSONArray extras = device.extras;
                    for (int i = 0; i < extras.length(); i++) {
                        String tag = extras.getString(i);
                        tagSet.add(tag);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

            // The runnable is chosen by whether the account has any devices at all, counting both
            // visible and hidden ones.
            if (AccountManager.instance.visibleDevices.size() <= 0 && AccountManager.instance.hiddenDeviceIds.size() <= 0) {
                ActivityDeviceList.this.runOnUiThread(new EnterFullscreenRunnable(this));
            } else {
                ActivityDeviceList.this.runOnUiThread(new ExitFullscreenRunnable(this));
            }
        }
    }

    /**
     * Background loop that refreshes camera status every 300000 ms (five minutes) and then
     * rebuilds the list through the UI-thread post in refreshDeviceList.
     */
    public class PollThread extends Thread {
        /**
         * Volatile so that the false written by onPause on the main thread is seen by this thread.
         */
        public volatile boolean running;

        private PollThread() {
            this.running = true;
        }

        @Override
        public void run() {
            getId();
            while (this.running) {
                try {
                    // onPause interrupts the thread to cut this sleep short; the catch swallows
                    // the InterruptedException, the status fetch is skipped, and the loop exits on
                    // the next check of running.
                    Thread.sleep(300000);
                    if (this.running) {
                        AccountManager.instance.fetchCameraStatus(AccountManager.instance.visibleDevices);
                        ActivityDeviceList.this.refreshDeviceList();
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Stops the status poll and the list-refresh loop; neither handler chain is removed
        // anywhere else except just before onResume restarts them.
        cancelStatusPoll();
        this.mainHandler.removeCallbacks(this.periodicListRefresh);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        this.isResumed = false;
        // Persists ids hidden by onHide or showDevices while the screen was active.
        AccountManager.instance.saveHiddenIds();
        if (this.pollThread != null) {
            this.pollThread.running = false;
            this.pollThread.interrupt();
        }
        this.pollThread = null;
        resetPlayerFlag();
        cancelStatusPoll();
        // Disposing ends the Rx interval; a later resume creates a new subscription through
        // DeviceLoadTask.
        if (this.refreshSubscription != null && !this.refreshSubscription.isDisposed()) {
            this.refreshSubscription.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        cloudMode = false;
        // The stored value must be the exact string "true", and a missing key reads as "0". The
        // welcome screen is started, but the rest of this method still runs.
        if (!"true".equals(AccountManager.instance.prefs.getString("isLoggedIn", "0"))) {
            startActivity(new Intent(this, ActivityWelcomeScreen.class));
        }

        // Every resume forces a fresh login and device load.
        new ActivityDeviceList.DeviceLoadTask(true).execute(new String[0]);
        // After onPause this is always null, so start is called on a new thread object.
        if (this.pollThread == null) {
            this.pollThread = new PollThread();
        }
        this.pollThread.start();
        stopEventTracker();
        startStream("live", null);
        // Cancel first, then run: run does one pass at once and posts the next, leaving a single
        // 30-second chain.
        cancelStatusPoll();
        this.statusPollRunnable.run();
        // Same pattern for the one-second list refresh chain.
        this.mainHandler.removeCallbacks(this.periodicListRefresh);
        this.periodicListRefresh.run();
        new Handler().postDelayed(new DeferredUiTask(this, 5), 2000);
    }

    public void openClipChart(View v) {
        AnalyticsLogger.logButtonClick("device_list_clip_chart_b");
        startActivity(new Intent(this, ActivityClipChart.class));
    }

    @Override
    public void onHdmiError() {
        MessageDialogFragment.createDialogWithListener(AppUtils.getLocalizedString(this,R.string.warning___),
                AppUtils.getLocalizedString(this,R.string.error_occured_try_again),
                3, FunctionSwitch.DEVICE_INFO_ACTION).show(getSupportFragmentManager(), "onHdmiError");
        this.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceUpdated(CameraDevice newDevice) {
        runOnUiThread(new DeferredAction(this, newDevice, 7));
    }

    /**
     * Toggle: if any device is hidden, all are unhidden and the list rebuilt. Otherwise devices
     * with status 2, 9 or 1 are hidden. The loop walks a copy, so removals from visibleDevices do
     * not shift its indices. With visible [A(2), B(3), C(9)]: A gets position 2 and is removed,
     * leaving size 2; B is kept; C gets position 1 and is removed.
     */
    public void showDevices(View v) {
        if (AccountManager.instance.hiddenDeviceIds.size() > 0) {
            AnalyticsLogger.logButtonClick("device_list_unhide_devices_b");
            AccountManager.instance.hiddenDeviceIds.clear();
            AccountManager.instance.refreshVisibleDevices();
            AccountManager.instance.saveHiddenIds();
            refreshDeviceList();
            return;
        }
        AnalyticsLogger.logButtonClick("device_list_hide_offline_devices_b");
        ArrayList<CameraDevice> devices = new ArrayList<>(AccountManager.instance.visibleDevices);
        int i = INITIAL_VALUE;
        while (i < devices.size()) {
            CameraDevice dev = devices.get(i);
            if (dev.statusCode == 2 || dev.statusCode == 9 || dev.statusCode == 1) {
                dev.setDevicePosition(AccountManager.instance.visibleDevices.size() - 1);
                AccountManager.instance.hiddenDeviceIds.add(dev.host);
                AccountManager.instance.visibleDevices.remove(dev);
            }
            i += 1;
        }
        AccountManager.instance.refreshVisibleDevices();
        AccountManager.instance.saveHiddenIds();
        refreshDeviceList();
    }

    public void showTagsDropdown(View view) {
        if(tagSet == null || tagSet.isEmpty() ){
            return;
        }

        ArrayList<String> tagList = new ArrayList<>();
        Object[] tagArray = tagSet.toArray();
        // A blank first entry sits at spinner index 0, so tag i in the set appears at spinner
        // position i + 1.
        tagList.add("");
        for(int i=0; i < tagArray.length; i++){
            tagList.add((String) tagArray[i]);
        }
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tagList);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagsSpinner.setAdapter(spinAdapter);
        tagsSpinner.setSelection(0, false);
        tagsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setText(null);
                // Position 0 is the blank entry and is ignored. For other positions the tag is
                // looked up again via toArray, which matches tagList's order as long as tagSet is
                // unchanged. That tag fills the search box without submitting it and becomes the
                // adapter filter.
                if (position >= 1)  {
                    AnalyticsLogger.logButtonClick("tags_dropdown_select_b");
                    Object[] tagArray = tagSet.toArray();
                    cameraSearchView.setQuery((String) tagArray[position -1], false);
                    deviceAdapter.filterText = (String) tagArray[position-1];
                    refreshDeviceList();
                }
                // Moving back to the blank entry lets the same tag fire a selection again next
                // time.
                tagsSpinner.setSelection(0, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tagDropdownArrow.setVisibility(View.VISIBLE);
            }
        });

        // The spinner is opened in code, so it serves only as a popup; the dropdown is rebuilt
        // from the current tagSet on each tap.
        tagsSpinner.performClick();
    }

    @Override
    public void onHdmiStateChanged(boolean enabled) {
        // Both branches differ only in the analytics event and message text; the dialog type is 10
        // either way.
        if (enabled) {
            AnalyticsLogger.logPopup("device_list_hdmi_enabled_p");
            String msg = AppUtils.getLocalizedString(getBaseContext(),R.string.hdmi_output_enabled);
            showDialog(null, msg, 10);
        } else {
            AnalyticsLogger.logPopup("device_list_hdmi_disabled_p");
            String msg = AppUtils.getLocalizedString(getBaseContext(),R.string.hdmi_output_disabled);
            showDialog(null, msg, 10);
        }
        // Redraws all items so the new HDMI state shows in the list.
        this.deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up one recycler view with a vertical, non-reversed grid (orientation 1), a touch guard
     * that blocks vertical scrolling while animations run, and a drag manager. Neither a long
     * press nor a move starts a drag here.
     */
    public final void setupRecyclerView(RecyclerView recyclerView, int columnCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount, 1, false);
        layoutManager.setSpanSizeLookup(new GridSpanLookup(this, layoutManager));

        RecyclerViewTouchActionGuardManager scrollInterceptor = new RecyclerViewTouchActionGuardManager();
        scrollInterceptor.setInterceptVerticalScrollingWhileAnimationRunning(true);
        scrollInterceptor.setEnabled(true);
        // Drag-and-drop manager that wraps the device adapter
        RecyclerViewDragDropManager swipeController = new RecyclerViewDragDropManager();
        swipeController.setOnItemDragEventListener(this.reorderListener);

        swipeController.setInitiateOnLongPress(false);
        swipeController.setInitiateOnMove(false);
        swipeController.setDragStartItemAnimationDuration(250);

        // The adapter must have stable ids, or wrapping it throws IllegalArgumentException. Each
        // recycler view must go through this method only once.
        RecyclerView.Adapter wrappingAdapterHost = swipeController.createWrappedAdapter(this.deviceAdapter);

        DraggableItemAnimator animator = new DraggableItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappingAdapterHost);
        recyclerView.setItemAnimator(animator);

        scrollInterceptor.attachRecyclerView(recyclerView);
        swipeController.attachRecyclerView(recyclerView);
        // The drag manager is kept as the view's tag so it stays reachable from the view.
        recyclerView.setTag(swipeController);
        recyclerView.addOnScrollListener(this.scrollListener);
        // Both calls set the same listener and clear visibleDevices until the scroll listener
        // fills it again.
        this.deviceAdapter.listener = this.hideDeviceListener;
        this.visibleDevices = new ArrayList<>();
    }

    /**
     * Safe to call from any thread: all list changes are posted to the UI thread, which is how
     * PollThread and the background load use it.
     */
    public final void refreshDeviceList() {
        if (this.isRefreshBlocked) {
            this.isLoading = true;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Placeholder entry appended after the real devices
                CameraDevice footer = new CameraDevice();
                // The footer is marked by host "-1" and retryCount 1, and goes after all real
                // devices, so 4 visible devices give 5 adapter items.
                footer.retryCount = 1;
                footer.host = "-1";
                ActivityDeviceList.this.deviceItems.clear();
                ActivityDeviceList.this.deviceItems.addAll(AccountManager.instance.visibleDevices);
                ActivityDeviceList.this.deviceItems.add(footer);
                ActivityDeviceList.this.deviceAdapter.notifyDataSetChanged();
                // Both pull-to-refresh spinners are stopped, since either may have started the
                // load.
                ActivityDeviceList.this.listSwipeRefresh.setRefreshing(false);
                ActivityDeviceList.this.gridSwipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDeviceChanged(CameraDevice newDevice) {
        runOnUiThread(new AuthCallback(this, newDevice, 3));
    }

    /**
     * While offline the list is hidden and the reload text shown. The error dialog appears only
     * while resumed, to avoid dialogs on a paused activity.
     */
    public final void updateConnectionState() {
        // Posted to the UI thread because the connectivity callbacks and onPostExecute can call
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseCameraActivity.offline) {
                    ActivityDeviceList.this.listContainer.setVisibility(View.GONE);
                    ActivityDeviceList.this.deviceText.setVisibility(View.VISIBLE);
                    if (ActivityDeviceList.this.isResumed) {
                        AnalyticsLogger.logPopup("device_list_timeout_p");
                        ActivityDeviceList.this.showDialog("", AppUtils.getLocalizedString(ActivityDeviceList.this, R.string.network_problem_error_code), INITIAL_VALUE);
                        return;
                    }
                    return;
                }
                ActivityDeviceList.this.listContainer.setVisibility(View.VISIBLE);
                ActivityDeviceList.this.deviceText.setVisibility(View.GONE);
                // Coming back online also rebuilds the list, so devices reappear with their latest
                // state.
                ActivityDeviceList.this.refreshDeviceList();
            }
        });
    }

    public void cancelStatusPoll() {
        // Removes only pending posts; a pass already running still reposts in its finally block.
        this.statusPollHandler.removeCallbacks(this.statusPollRunnable);
    }

    /**
     * Mode 1 is grid and mode 2 is tile, both drawn in deviceGridView with a different adapter
     * viewMode. Any other value falls back to list, but the raw value is still stored, so a stored
     * 5 reloads as list.
     */
    public final void setViewMode(int mode) {
        if (mode == 1) {
            AnalyticsLogger.logButtonClick("device_view_grid_b");
            this.headerBar.setRightIcon(R.drawable.grid_pure_icon);
            this.deviceAdapter.viewMode = 1;
            this.deviceListView.setVisibility(View.GONE);
            this.deviceGridView.setVisibility(View.VISIBLE);
            this.listSwipeRefresh.setEnabled(false);
            this.gridSwipeRefresh.setEnabled(true);
        } else if (mode == 2) {
            AnalyticsLogger.logButtonClick("device_view_tile_b");
            this.headerBar.setRightIcon(R.drawable.list_icon);
            this.deviceAdapter.viewMode = 2;
            this.deviceListView.setVisibility(View.GONE);
            this.deviceGridView.setVisibility(View.VISIBLE);
            this.listSwipeRefresh.setEnabled(false);
            this.gridSwipeRefresh.setEnabled(true);
        } else {
            AnalyticsLogger.logButtonClick("device_view_list_b");
            this.headerBar.setRightIcon(R.drawable.grid_icon);
            this.deviceAdapter.viewMode = INITIAL_VALUE;
            this.deviceGridView.setVisibility(View.GONE);
            this.deviceListView.setVisibility(View.VISIBLE);
            this.gridSwipeRefresh.setEnabled(false);
            this.listSwipeRefresh.setEnabled(true);
        }
        // Persisted at once so the next onCreate opens in the same mode.
        AccountManager.instance.prefsEditor.putInt("listViewOrder", mode).commit();
        this.viewMode = mode;
        // Rebuilds the list so the adapter draws items for the new mode.
        refreshDeviceList();
    }

    /**
     * Returns true when visibleDevices is null or empty; DeviceLoadTask uses it to decide on login
     * and the progress dialog.
     */
    public static boolean isDeviceListEmpty(ActivityDeviceList activityDeviceList) {
        ArrayList<CameraDevice> visibleDevices = AccountManager.instance.visibleDevices;
        return visibleDevices == null || visibleDevices.size() <= 0;
    }

}
