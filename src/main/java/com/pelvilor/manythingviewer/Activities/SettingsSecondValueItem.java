/*
 * Settings row whose description is the current device's serialNumber, read on each getDescription
 * call.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.BaseCameraActivity;

public class SettingsSecondValueItem extends ActivitySettingsNew.SettingRow {
    public final ActivitySettingsNew activity;

    public SettingsSecondValueItem(ActivitySettingsNew activity, String title, int icon, String summary, String[]entries, Object[] values, int actionId) {
        // SettingRow is an inner class of ActivitySettingsNew, so the superclass constructor needs
        // the activity as its enclosing instance.
        activity.super(title, icon, summary, null, null,actionId);

        this.activity = activity;
    }

    @Override
    public String getDescription() {
        return BaseCameraActivity.currentDevice.serialNumber;
    }
}
