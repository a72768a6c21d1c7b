/*
 * Edits the schedule entries of one day, chosen by the schedulePosition extra, for one category,
 * through an EditableScheduleManager held as presenter. The manager's schedulesByDay, selectedDay,
 * original and edited fields are the shared state: original is the entry being edited and edited
 * its working copy. onItemChanged sets edited's value, and onTimeSelected sets its time and then
 * sends an add or update request on a background thread. Deletions remove the entry locally before
 * sending. Without a real account each action shows the demo-account dialog instead of a request.
 * refreshEntries re-sorts, redraws and saves the lists to preferences, and onActivityResult copies
 * this day's entries to the chosen days.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.ui.BaseCameraActivity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.evvinor.ui.ActionClickListener;
import app.account.AccountManager;
import app.account.CameraDevice;
import app.alertrules.SwitchClickListener;
import app.poll.HeaderView;
import app.schedule.callbacks.AddScheduleCallback;
import app.schedule.callbacks.ErrorOnlyCallback;
import app.schedule.callbacks.SaveScheduleCallback;
import app.schedule.callbacks.ScheduleController;
import app.schedule.callbacks.ScheduleDataListener;
import app.schedule.callbacks.ScheduleScreen;
import app.schedule.callbacks.ScheduleTimeComparator;
import app.schedule.callbacks.TimeScheduleAdapter;
import app.schedule.dialogs.ItemChangeListener;
import app.schedule.dialogs.PositionListener;
import app.schedule.dialogs.ScheduleActionSettingsDialog;
import app.schedule.dialogs.ScheduleTriggerSettingsDialog;
import app.schedule.dialogs.TimePickerFragment;
import app.schedule.dialogs.TimeSetListener;
import app.schedule.model.ScheduleEntry;
import app.schedule.model.ScheduleParser;
import app.schedule.requests.AddScheduleThread;
import app.schedule.requests.ApiRequest;
import app.schedule.requests.ApplyToDaysThread;
import app.schedule.requests.DeleteScheduleThread;
import app.schedule.requests.UpdateScheduleThread;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSchedulingActivity extends ActivityPelvilorActivity implements
        ScheduleScreen,
        TimeSetListener,
        ScheduleDataListener,
        ItemChangeListener,
        PositionListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Entry restored from saved state; when it is non-null, showSchedules uses it to set the
     * manager's original and edited.
     */
    public ScheduleEntry selectedSchedule;

    /**
     * Footer row appended below the list; updateFooterText sets its text, and tapping it runs
     * addEntryClickListener.
     */
    public View addEntryFooter;
    public ListView entryListView;
    /**
     * Replaced with a new TimeScheduleAdapter on every showSchedules call; refreshEntries only
     * notifies it, so showSchedules must have run first.
     */
    public BaseAdapter entryAdapter;

    public ScheduleController presenter;

    public View.OnClickListener addEntryClickListener = new ActionClickListener(this, 9);
    public View.OnClickListener applyAllClickListener = new SwitchClickListener(this, 9);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_scheduling);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because addFooterView attaches it below the list rows.
        View footer = inflater.inflate(R.layout.layout_add_time_scheduling_item, null, false);
        footer.setOnClickListener(addEntryClickListener);

        TextView applyToAllText = (TextView) findViewById(R.id.applyToAllText);
        applyToAllText.setTypeface(AppUtils.getTypefaceForStyle(0));

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        HeaderView headerView = new HeaderView(header, this);

        headerView.titleEdit.setVisibility(View.VISIBLE);
        // The title is the day name for schedulePosition; the intent must carry extras, and a
        // missing key reads as day 0.
        headerView.titleEdit.setText(ScheduleEntry.getDayName(getIntent().getExtras().getInt("schedulePosition")));
        findViewById(R.id.applyToAllButton).setOnClickListener(applyAllClickListener);
        addEntryFooter = footer;
        entryListView = (ListView) findViewById(R.id.listView);
        // The footer is added before any adapter exists; showSchedules sets the adapter later.
        entryListView.addFooterView(addEntryFooter);
        CameraDevice currentDevice = BaseCameraActivity.currentDevice;
        com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter categoryFilter = getCategoryFilter();
        // Later methods cast presenter both to EditableScheduleManager and to ScheduleManager, so
        // this object must be both.
        presenter = new EditableScheduleManager(this, currentDevice, categoryFilter);
        // Only a recreated activity restores a selection; a fresh start leaves selectedSchedule
        // null.
        if (savedInstanceState != null) {
            selectedSchedule = (ScheduleEntry) savedInstanceState.getSerializable("restoreSelectedSchedule");
        }

        RelativeLayout applyButton = (RelativeLayout) findViewById(R.id.applyToAllButton);
        AppUtils.applyThemeToGroup(applyButton,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reads the day from the intent again and reloads preferences.
        loadSchedulePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the manager's original, not the edited copy, so changes not yet sent in edited
        // are not carried across recreation.
        outState.putSerializable("restoreSelectedSchedule", ((EditableScheduleManager) presenter).original);
    }

    public final com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter getCategoryFilter() {
        int categoryIndex =
                getIntent().getExtras().getInt("categoryFilterKey");
        // An index outside CategoryFilter's values throws ArrayIndexOutOfBoundsException.
        return com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter.values()[categoryIndex];
    }

    /**
     * Sets selectedDay before the reload, because showSchedules and the other handlers index
     * schedulesByDay by it.
     */
    public final void loadSchedulePosition() {
        int dayIndex = getIntent().getExtras().getInt("schedulePosition");

        ((EditableScheduleManager) presenter).selectedDay = dayIndex;
        ((ScheduleManager) presenter).loadFromPrefs();
    }

    @Override
    public void showSchedules(Map<Integer, List<ScheduleEntry>> allEntries) {
        // If the map holds no list for selectedDay, the adapter receives null.
        List<ScheduleEntry> entries = allEntries.get(((EditableScheduleManager) presenter).selectedDay);
        entryAdapter = new TimeScheduleAdapter(entries, this);
        entryListView.setAdapter(entryAdapter);
        if (selectedSchedule != null) {
            // Restore the selection, preferring the stored entry with the same time
            EditableScheduleManager sm = (EditableScheduleManager) presenter;
            // For a saved 08:30:00 entry, the first entry in the day's list with local time
            // 08:30:00 becomes original, so later contains and remove calls act on an object from
            // that list. If none matches, the saved copy itself is used. edited is a clone, so
            // editing it leaves original untouched.
            ScheduleEntry match = selectedSchedule;
            for (ScheduleEntry entry : sm.schedulesByDay.get(sm.selectedDay)) {
                if (selectedSchedule.getLocalTime().equals(entry.getLocalTime())) {
                    match = entry;
                    break;
                }
            }
            sm.original = match;
            sm.edited = match.clone();
        }
        updateFooterText();
    }

    @Override
    public void onPositionSelected(int offset) {
        ScheduleEntry entry = (ScheduleEntry) entryAdapter.getItem(offset);
        EditableScheduleManager sm = (EditableScheduleManager) presenter;
        // Removed from the local list before any request, even without a real account, so the
        // entry disappears either way; refreshEntries then re-sorts, redraws and saves the shorter
        // list.
        sm.schedulesByDay.get(sm.selectedDay).remove(entry);
        if (!((AccountInfo) ServiceLocator.get()).hasRealAccount()) {
            sm.view.hideProgress();
        } else {
            AccountManager accountManager = AccountManager.instance;
            String authenticatorUrl = accountManager.authenticatorUrl;
            String deviceId = sm.target.deviceId;
            String authToken = accountManager.authToken;
            ErrorOnlyCallback callback = new ErrorOnlyCallback(sm);
            ApiRequest request = new ApiRequest(authenticatorUrl, deviceId, authToken, callback);
            new DeleteScheduleThread(request, entry).start();
        }
        refreshEntries();
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void hideProgress() {
        AppUtils.showDemoAccountDialog(this);
    }

    @Override
    public void showError(String message) {
        // An error also triggers refreshEntries, which redraws and saves the local lists as they
        // stand.
        showDialog(getString(
                R.string.error),
                message,
                0);
        refreshEntries();
    }

    @Override
    public void showMessage(String message) {
        // The message text is not displayed; success only redraws and saves the lists.
        refreshEntries();
    }

    @Override
    public void onTimeSelected(View view, int hour, int minute) {
        // Locale.US keeps the digits ASCII. Hour 7 and minute 5 give 07:05:00, and the seconds are
        // always 00.
        String localTime = String.format(Locale.US, "%02d:%02d:00", Integer.valueOf(hour), Integer.valueOf(minute));
        ((EditableScheduleManager) presenter).edited.setLocalTime(localTime);
        EditableScheduleManager sm = (EditableScheduleManager) presenter;
        // If original is in the day's list, the entry is updated; otherwise edited is sent as a
        // new entry. Each path first rejects a duplicate with the event-already-exists error.
        if (sm.schedulesByDay.get(sm.selectedDay).contains(sm.original)) {
            // Editing an existing entry
            if (!sm.isDuplicate(sm.edited, false)) {
                ScheduleEntry original = sm.original;
                ScheduleEntry edited = sm.edited;
                if (!((AccountInfo) ServiceLocator.get()).hasRealAccount()) {
                    sm.view.hideProgress();
                } else {
                    sm.view.refreshView();
                    AccountManager accountManager = AccountManager.instance;
                    String authenticatorUrl = accountManager.authenticatorUrl;
                    String deviceId = sm.target.deviceId;
                    String authToken = accountManager.authToken;
                    SaveScheduleCallback callback = new SaveScheduleCallback(sm, original, edited);
                    ApiRequest request = new ApiRequest(authenticatorUrl, deviceId, authToken, callback);
                    // The replace parameter names original's time whenever the value or the time
                    // changed, and is empty otherwise. Original 08:00:00 with value 2 and edited
                    // 09:15:00 with value 2 give localtimeToReplace=08:00:00; if nothing changed
                    // it is an empty string.
                    String replaceQuery = original.getValue() != edited.getValue()
                            ? new StringBuilder("localtimeToReplace=").append(original.getLocalTime()).toString()
                            : !original.getLocalTime().equals(edited.getLocalTime())
                            ? new StringBuilder("localtimeToReplace=").append(original.getLocalTime()).toString() : "";
                    new UpdateScheduleThread(request, edited, replaceQuery).start();
                }
            } else {
                sm.view.showError(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.event_already_exists));
            }
        } else if (!sm.isDuplicate(sm.edited, true)) {
            // Adding a new entry
            ScheduleEntry entry = sm.edited.clone();
            if (!((AccountInfo) ServiceLocator.get()).hasRealAccount()) {
                sm.view.hideProgress();
            } else {
                sm.view.refreshView();
                AccountManager accountManager = AccountManager.instance;
                String authenticatorUrl = accountManager.authenticatorUrl;
                String deviceId = sm.target.deviceId;
                String authToken = accountManager.authToken;
                AddScheduleCallback callback = new AddScheduleCallback(sm, entry);
                ApiRequest request = new ApiRequest(authenticatorUrl, deviceId, authToken, callback);
                new AddScheduleThread(request, entry).start();
            }
        } else {
            sm.view.showError(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.event_already_exists));
        }
    }

    public final void refreshEntries() {
        // Runs on the UI thread because it touches the adapter and the footer view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditableScheduleManager smpresenter = (EditableScheduleManager) presenter;
                // Sort the entries by time
                for (Integer day : smpresenter.schedulesByDay.keySet()) {
                    List<ScheduleEntry> entries = smpresenter.schedulesByDay.get(day);
                    // Sorts every day's list in place, not only the one shown.
                    Collections.sort(entries, new ScheduleTimeComparator(smpresenter));
                }

                entryAdapter.notifyDataSetChanged();

                // Save entries to prefs
                ScheduleManager scheduleManager = (ScheduleManager) presenter;
                // Only the manager's filtered schedules are stored, wrapped in an object under the
                // key result and written with a synchronous commit under scheduling_pref_key. A
                // null from toJson stores nothing.
                String json = ScheduleParser.toJson(scheduleManager.getFilteredSchedules());
                if (json != null) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("result", new JSONArray(json));
                        String serialized = object.toString();
                        scheduleManager.prefs.edit().putString("scheduling_pref_key", serialized).commit();
                    } catch (JSONException e) {
                        e.toString();
                    }
                }
                updateFooterText();
            }
        });

    }

    public final void updateFooterText() {
        // Looks inside the footer view, not the activity layout.
        TextView footerText = (TextView) addEntryFooter.findViewById(R.id.footerText);

        EditableScheduleManager smpresenter = (EditableScheduleManager) presenter;

        if (smpresenter.schedulesByDay.get(smpresenter.selectedDay).size() < 1) {
            footerText.setText(getString(R.string.add_new_schedule_entry));
        } else {
            footerText.setText(getString(R.string.add_new_schedule_entry));
        }
    }

    /**
     * Both settings dialogs receive original's value and category, so original must be set before
     * either is shown; they share the fragment tag settings.
     */
    public final void showSettingsDialog() {
        DialogFragment dialog = new ScheduleActionSettingsDialog();
        Bundle arg = new Bundle();
        arg.putInt("action", ((EditableScheduleManager) presenter).original.getValue());
        arg.putString("category", ((EditableScheduleManager) presenter).original.getCategory());
        dialog.setArguments(arg);
        dialog.show(getFragmentManager(), "settings");
    }


    /**
     * Same arguments and tag as showSettingsDialog, but opens the trigger settings dialog class.
     */
    public final void showAlternateSettingsDialog() {
        DialogFragment dialog = new ScheduleTriggerSettingsDialog();
        Bundle arg = new Bundle();
        arg.putInt("action", ((EditableScheduleManager) presenter).original.getValue());
        arg.putString("category", ((EditableScheduleManager) presenter).original.getCategory());
        dialog.setArguments(arg);
        dialog.show(getFragmentManager(), "settings");
    }

    /**
     * edited now holds the new value for the next onTimeSelected, which compares it with
     * original's value when building the replace parameter.
     */
    @Override
    public void onItemChanged(ScheduleEntry item, int settingsIndex) {
        // The value goes on edited, but the picker opens at original's time.
        int position = item.getValue();
        ((EditableScheduleManager) presenter).edited.setValue(position);
        DialogFragment dialog = new TimePickerFragment();
        Bundle arg = new Bundle();
        arg.putString("time", ((EditableScheduleManager) presenter).original.getLocalTime());
        dialog.setArguments(arg);
        dialog.show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1 with RESULT_OK (-1); the result intent must carry a set of
        // day numbers under listKey.
        if (requestCode == 1 && resultCode == -1) {
            // Reloads through loadSchedulePosition first, so selectedDay is taken from the intent
            // again before entries are copied.
            loadSchedulePosition();
            Set<Integer> selectedDays = new HashSet<Integer>();
            selectedDays = (Set<Integer>) data.getSerializableExtra("listKey");

            // An empty selection sends nothing.
            if (!selectedDays.isEmpty()) {
                EditableScheduleManager sm = (EditableScheduleManager) presenter;

                ArrayList<ScheduleEntry> eventsToApply = new ArrayList<>(sm.schedulesByDay.get(sm.selectedDay));
                ArrayList<ScheduleEntry> entriesToApplyToDays = new ArrayList<>();
                // Only days that are keys of schedulesByDay are used. Each selected day gets a
                // clone of every current entry with its day changed; 2 entries and selected days
                // {3, 5} give 4 clones.
                for (Integer day : sm.schedulesByDay.keySet()) {
                    if (selectedDays.contains(day)) {
                        for (ScheduleEntry e : eventsToApply) {
                            ScheduleEntry applied = e.clone();
                            applied.setDay(day);
                            entriesToApplyToDays.add(applied);
                        }
                    }
                }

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
                    // The clones go only to SaveEventsCallback; ApplyToDaysThread receives the
                    // filter and the set of days.
                    SaveEventsCallback callback = new SaveEventsCallback(sm, selectedDays, entriesToApplyToDays, categoryFilter);
                    ApiRequest request = new ApiRequest(authenticatorUrl, deviceId, authToken, callback);
                    new ApplyToDaysThread(request, categoryFilter, selectedDays).start();
                }

            }
        }
    }
}
