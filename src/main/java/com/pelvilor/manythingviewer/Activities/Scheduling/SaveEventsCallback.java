/*
 * Runs once an earlier save request succeeds and holds the manager, the days removed, the
 * schedules still to send, and the category filter. When more schedules remain, it passes itself
 * inside a GroupSchedulesCallback to a new ScheduleSaveTask, so the save goes on through further
 * requests.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.account.AccountManager;

import app.schedule.callbacks.GroupSchedulesCallback;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.schedule.model.ScheduleEntry;
import app.schedule.requests.ApiRequest;
import api.ResponseCallback;
import api.ScheduleSaveTask;

/**
 * Continues a save after the first request succeeds. It drops removed days, except the day being
 * edited, from the manager's map, then either reports done or sends the remaining schedules.
 */
public class SaveEventsCallback implements ResponseCallback {
    public final EditableScheduleManager manager;
    public final Set<Integer> removedDays;
    public final List<ScheduleEntry> schedules;
    public final SchedulingFilters.CategoryFilter filter;

    public SaveEventsCallback(EditableScheduleManager manager, Set<Integer> removedDays, List<ScheduleEntry> schedules, SchedulingFilters.CategoryFilter filter) {
        this.manager = manager;
        this.removedDays = removedDays;
        this.schedules = schedules;
        this.filter = filter;
    }

    @Override public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        String tag = manager.tag;
        jsonObject.toString();
        // An explicit iterator is needed because removing keys during a for-each loop over keySet
        // would throw ConcurrentModificationException; iterator.remove also deletes the map entry.
        Iterator<Integer> iterator = manager.schedulesByDay.keySet().iterator();
        while (iterator.hasNext()) {
            int day = iterator.next();
            // The selected day is kept because isDuplicate reads schedulesByDay.get(selectedDay);
            // with removedDays {2, 5} and selectedDay 5, only key 2 is dropped.
            if (removedDays.contains(day) && day != manager.selectedDay) {
                iterator.remove();
            }
        }
        // An empty list means nothing is left to send, so the save is reported as finished.
        if (schedules.size() < 1) {
            manager.view.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.events_saved));
        } else {
            AccountManager accountManager = AccountManager.instance;
            // The new request reads the current URL and token from AccountManager and targets the
            // same device.
            ApiRequest request = new ApiRequest(accountManager.authenticatorUrl, manager.target.deviceId, accountManager.authToken, new GroupSchedulesCallback(this));
            new ScheduleSaveTask(request, filter, schedules).start();
        }
    }

    @Override public void onFailure(String error) {
        // The server's error text is shown as it was received.
        manager.view.showError(error);
    }
}
