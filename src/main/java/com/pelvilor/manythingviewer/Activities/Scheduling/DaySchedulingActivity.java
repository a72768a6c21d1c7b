/*
 * Screen that lists a device's schedules for one category and can send them as one apply-to-all
 * request. onCreate reads the category index from the intent and uses it to pick the header title.
 * It then builds a ScheduleManager from the static current device and that category. Later methods
 * cast presenter back to ScheduleManager to reach its filter, target and view. Schedule maps reach
 * the UI thread through showSchedules. Confirming the apply-to-all dialog either shows the
 * demo-account dialog or starts an ApplyToAllThread, which reports through ApplyCallback.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.alertrules.SwitchClickListener;
import app.poll.HeaderView;
import app.schedule.callbacks.ConfigFetchRunnable;
import app.schedule.callbacks.ConfigRequestThread;
import app.schedule.callbacks.DayItemClickListener;
import app.schedule.callbacks.ScheduleView;
import app.schedule.dialogs.ApplyToAllDialog;
import app.schedule.model.ScheduleEntry;
import app.schedule.requests.ApiRequest;
import app.schedule.requests.ApplyToAllThread;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import media.DeferredAction;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaySchedulingActivity extends ActivityPelvilorActivity implements ScheduleView,
        ApplyToAllDialog.ApplyToAllCallback {

    public final String logTag = "DaySchedulingActivity";
    public static final int INITIAL_INDEX = 0;

    public View.OnClickListener applyToAllClickListener = new SwitchClickListener(this, 6);
    public AdapterView.OnItemClickListener itemClickListener = new DayItemClickListener(this);
    public ListView listView;
    /**
     * Declared as SchedulingFilters, but onCreate only ever assigns a ScheduleManager, and every
     * other method here casts it to that type.
     */
    public com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters presenter;
    /**
     * Built in onCreate; onRestart clears its pending flag each time the screen comes back.
     */
    public CameraSettingsManager applyController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        HeaderView headerView = new HeaderView(header, this);

        TextView applyToAllText = (TextView) findViewById(R.id.applyToAllText);
        applyToAllText.setTypeface(AppUtils.getTypefaceForStyle(0));

        headerView.titleEdit.setVisibility(View.VISIBLE);
        String headerText = getString(R.string.alert_schedule);
        // The title stays the alert schedule string when there is no category extra, and also when
        // the category matches none of the four branches.
        if (hasCategoryFilter()) {
            int categoryIndex = getIntent().getExtras().getInt("categoryFilterKey");
            if (com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex] ==
                    com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.CATEGORY_FILTER_CAMERA){
                headerText = getString(R.string.camera_schedule);
            }else if (com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex] ==
                    com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.CATEGORY_FILTER_ALERTS){
                headerText = getString(R.string.alert_schedule);
            }else if (com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex] ==
                    com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.CATEGORY_FILTER_TRIGGER_TYPE){
                headerText = getString(R.string.trigger_schedule);
            }else if (com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex] ==
                    com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.CATEGORY_FILTER_ALARM){
                headerText = getString(R.string.alarm_schedule);
            }
        }
        headerView.titleEdit.setText(headerText);
        // Set up list click handling
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        //Setting CurrentDevice & filter
        CameraDevice currentDevice = BaseCameraActivity.currentDevice;
        // Read again without the hasCategoryFilter guard, so the intent must carry extras. A
        // missing key reads as 0, which gives the first CategoryFilter value. An index past the
        // enum's length throws ArrayIndexOutOfBoundsException.
        int categoryIndex = getIntent().getExtras().getInt("categoryFilterKey");
        com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter categoryFilter = com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex];
        // The manager receives this activity, which implements ScheduleView, together with the
        // static current device and the chosen category.
        presenter = new ScheduleManager(this, currentDevice, categoryFilter);

        findViewById(R.id.applyToAllButton).setOnClickListener(applyToAllClickListener);
        applyController = new CameraSettingsManager(BaseCameraActivity.currentDevice, this, null);


        RelativeLayout applyButton = (RelativeLayout) findViewById(R.id.applyToAllButton);
        AppUtils.applyThemeToGroup(applyButton,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ScheduleManager scheduleManager = (ScheduleManager) presenter;
        // Each return to the screen starts two background threads: one with the manager and the
        // current device, one with this activity. They run alongside the preference reload in
        // onResume, which follows onRestart in the lifecycle.
        new ConfigRequestThread(scheduleManager, BaseCameraActivity.currentDevice).start();
        new Thread(new ConfigFetchRunnable(this)).start();
        applyController.pending = false;
    }

    @Override
    public void onResume() {
        // Every resume, including the first one after onCreate, reloads the schedules from saved
        // preferences through the manager.
        super.onResume();
        ((ScheduleManager) presenter).loadFromPrefs();

    }

    /**
     * Guards only the header title choice; the filter lookup later in onCreate reads the key
     * regardless.
     */
    public final boolean hasCategoryFilter() {
        return (getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryFilterKey"));
    }

    /**
     * Wraps the map in a DeferredAction and posts it with runOnUiThread, so callers on worker
     * threads can use this method.
     */
    @Override
    public void showSchedules(final Map<Integer, List<ScheduleEntry>> schedules) {
        // UI modification
        runOnUiThread(new DeferredAction(this, schedules, 11));
    }

    /**
     * Runs when the apply-to-all dialog is confirmed. Without a real account it only calls the
     * view's hideProgress. Otherwise it sends the manager's filtered schedules, the target device
     * id, the category filter and the ids of the account's legacy IP cameras to an
     * ApplyToAllThread.
     */
    @Override
    public void onConfirmed() {
        ArrayList<Boolean> enabledDays = new ArrayList<Boolean>();

        for (int i = 0; i < 7; i++) {
            enabledDays.add(new Boolean(true));
        }

        ScheduleManager sm = (ScheduleManager) presenter;
        List<ScheduleEntry> schedules = sm.getFilteredSchedules();
        com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter categoryFilter = sm.filter;
        if (!((AccountInfo) ServiceLocator.get()).hasRealAccount()) {
            // UI modification
            sm.view.hideProgress();
        } else {
            // UI modification
            sm.view.refreshView();

            AccountManager accountManager = AccountManager.instance;
            String authenticatorUrl = accountManager.authenticatorUrl;
            String deviceId = sm.target.deviceId;
            String authToken = accountManager.authToken;
            // The request carries the authenticator URL and token from the account singleton plus
            // the target's device id, and reports to an ApplyCallback built on the manager.
            ApplyCallback callback = new ApplyCallback(sm);
            ApiRequest request = new ApiRequest(authenticatorUrl, deviceId, authToken, callback);
            List<ScheduleEntry> filteredSchedules = schedules;
            String deviceId2 = deviceId;
            ArrayList<String> legacyIpcamIds = new ArrayList<String>();
            // Scans every device on the account, not only the target. An account with no legacy IP
            // cameras gives an empty list.
            for (CameraDevice d : accountManager.devices) {
                if (d.isLegacyIpcam()) {
                    legacyIpcamIds.add(d.deviceId);
                }
            }
            new ApplyToAllThread(request, filteredSchedules, deviceId2, legacyIpcamIds, categoryFilter).start();
        }
    }

    /**
     * Empty, so refreshView calls made before a request is sent change nothing on this screen.
     */
    @Override
    public void refreshView() {
    }

    /**
     * Shows the demo-account dialog; the no-real-account branches call the view's hideProgress in
     * place of sending a request.
     */
    @Override
    public void hideProgress() {
        AppUtils.showDemoAccountDialog(DaySchedulingActivity.this);
    }

    @Override
    public void showError(String message) {
        showDialog(getString(R.string.error), message, 0);
    }

    /**
     * The message argument is not displayed; the dialog always shows the fixed
     * schedule-applied-to-all text.
     */
    @Override
    public void showMessage(String message) {
        // Display success message
        showDialog(getString(R.string.success),
                getString(R.string.schedule_applied_to_all), 0);
    }

}
