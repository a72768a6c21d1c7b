/*
 * Relaunches ActivityMainActivity after device boot or after this app's package is replaced, but
 * only while the auto_start flag in CameraSettingsManager's multi-process preferences is true.
 * setAutoStart writes that flag, and onReceive reads it on each broadcast.
 */
package com.pelvilor.autostart;

import app.account.CameraSettingsManager;

import android.content.Context;
import android.content.Intent;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    public static void setAutoStart(boolean isOn) {
        // commit writes synchronously, so the flag is stored before this method returns.
        CameraSettingsManager.multiProcessPrefs().edit().putBoolean("auto_start", isOn).commit();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The flag is checked before the action, so with auto start off both broadcasts are
        // ignored.
        if (CameraSettingsManager.multiProcessPrefs().getBoolean("auto_start", false)) {
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                Intent startIntent = new Intent(context, ActivityMainActivity.class);
                startIntent.addFlags(268468224);
                context.startActivity(startIntent);
            } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
                Intent startIntent2 = new Intent(context, ActivityMainActivity.class);
                startIntent2.addFlags(268468224);
                context.startActivity(startIntent2);
            }
        }
    }
}
