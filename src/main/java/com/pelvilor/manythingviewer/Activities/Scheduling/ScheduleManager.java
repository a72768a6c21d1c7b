/*
 * Fetches one device's schedules, caches the raw JSON in preferences kept for that device, and
 * rebuilds a day-indexed map for the view. fetchSchedules starts an ApiRequestTask; on success it
 * stores the JSON and calls loadFromPrefs. loadFromPrefs parses the stored JSON, resets the map to
 * keys 0..6 and fills it with entries of the current category before passing it to the view.
 * getFilteredSchedules flattens that same map, and subclasses and callbacks read and prune it.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;

import android.content.SharedPreferences;

import app.schedule.callbacks.ScheduleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.schedule.model.ScheduleEntry;
import app.schedule.model.ScheduleParser;
import app.schedule.requests.ApiRequest;
import api.ApiRequestTask;
import api.ResponseCallback;

/** Prepares calls to AccountManager to retrieve appropriate schedules and show messages on the view. */
public class ScheduleManager implements SchedulingFilters {
    public final ScheduleView view;
    /**
     * Empty until a parse succeeds, then holds exactly the keys 0..6, each mapped to a list that
     * may be empty.
     */
    public final Map<Integer, List<ScheduleEntry>> schedulesByDay;
    public final CameraDevice target;
    public final String tag = ScheduleManager.class.getSimpleName();
    public final CategoryFilter filter;
    public final SharedPreferences prefs;

    public ScheduleManager(ScheduleView view, CameraDevice target, CategoryFilter filter) {
        this.view = view;
        this.target = target;
        this.filter = filter;
        // Adding the device id to the file name gives each device its own cache.
        prefs = CameraSettingsManager.cameraPrefs("scheduling_temp_prefs" + target.deviceId);
        schedulesByDay = new HashMap<>();
    }

    public void fetchSchedules() {
        AccountManager accountManager = AccountManager.instance;
        ResponseCallback httpCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // commit writes synchronously, so the JSON is saved before loadFromPrefs reads it
                // back.
                prefs.edit().putString("scheduling_pref_key", jsonObject.toString()).commit();
                loadFromPrefs();
            }

            @Override
            public void onFailure(String error) {
                view.showError(error);
            }
        };
        ApiRequest request = new ApiRequest(accountManager.authenticatorUrl, target.deviceId, accountManager.authToken, httpCallback);
        new ApiRequestTask(request).start();
    }

    /** @return a list for the given CategoryFilter */
    public List<ScheduleEntry> getFilteredSchedules() {
        List<ScheduleEntry> result = new ArrayList<>();
        // HashMap key order is not fixed by contract, so the result need not follow day order.
        Set<Integer> days = schedulesByDay.keySet();
        for (Integer day : days) {
            List<ScheduleEntry> entries = schedulesByDay.get(day);
            for (ScheduleEntry entry : entries) {
                // Compares against the filter's code, so CATEGORY_FILTER_ALERTS keeps only entries
                // whose category is "a".
                if (entry.getCategory().equals(filter.toString())) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /** Shows schedules from locally persisted preferences for the given CategoryFilter on the view. */
    public void loadFromPrefs() {
        // With nothing cached the parser gets ""; a null parse result leaves the map and the view
        // as they were.
        String response = prefs.getString("scheduling_pref_key", "");
        List<ScheduleEntry> entries = ScheduleParser.parse(response);
        if (entries != null) {
            schedulesByDay.clear();
            // Creating all seven keys first means get(entry.getDay()) returns a list for days
            // 0..6; any other day gives null there and the add throws NullPointerException.
            for (int i = 0; i < 7; ++i) {
                if (!schedulesByDay.containsKey(i)) {
                    schedulesByDay.put(i, new ArrayList<>());
                }
            }
            for (ScheduleEntry entry : entries) {
                if (entry.getCategory().equals(filter.toString())) {
                    schedulesByDay.get(entry.getDay()).add(entry);
                }
            }
            view.showSchedules(schedulesByDay);
        }
    }
}
