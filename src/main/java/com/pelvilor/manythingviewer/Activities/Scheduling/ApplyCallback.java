/*
 * Shows the result of an apply request on the manager's view. A success shows the fixed text
 * "Success", and a failure shows the localized unable-to-apply-all string instead of the error
 * text it was given.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONObject;

import api.ResponseCallback;

public class ApplyCallback implements ResponseCallback {
    public final ScheduleManager manager;

    public ApplyCallback(ScheduleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object response) {
        // The cast throws ClassCastException if the response is not a JSONObject, so the success
        // message then never appears.
        JSONObject jsonObject = (JSONObject) response;
        String tag = manager.tag;
        jsonObject.toString();
        manager.view.showMessage("Success");
    }

    @Override
    public void onFailure(String error) {
        manager.view.showError(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.unable_to_apply_all));
    }
}
