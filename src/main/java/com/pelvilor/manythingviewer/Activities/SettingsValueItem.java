/*
 * Settings row whose description is the current device's token, read on each getDescription call.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.BaseCameraActivity;

public class SettingsValueItem extends ActivitySettingsNew.SettingRow {
    public final ActivitySettingsNew activity;

    public SettingsValueItem(ActivitySettingsNew activity, String title, int icon, String summary, String[]entries, Object[] values, int actionId) {
        // The qualified super call supplies the activity as enclosing instance of the inner
        // SettingRow.
        activity.super(title, icon, summary, null, null,actionId);

        this.activity = activity;
    }

    @Override
    public String getDescription() {
        return BaseCameraActivity.currentDevice.token;
    }
}
