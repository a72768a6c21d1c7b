/*
 * Saves a renamed device title when the keyboard's editor action fires. A new thread passes the
 * title text to AppUtils.updatePhoneName, logs in again and writes it into the device settings,
 * then posts a UI update that locks the title and copies it into titleText. All state is reached
 * through owner.outer, the stream activity held by the rename listener.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Handles event when editing device title is finished, that is when Enter on keyboard is pressed
 */
public class DeviceNameEditorListener implements TextView.OnEditorActionListener {

    public final ActivityCoverFlowStream$RenameClickListener owner;
    public DeviceNameEditorListener(ActivityCoverFlowStream$RenameClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {


        // The save and login calls run on a worker thread. The method returns true at once,
        // consuming the action for every actionId.
        new Thread() {
            @Override
            public void run() {
                // The save block runs only when isSubscriptionActive returns false; the UI update
                // below runs either way.
                if (!AppUtils.isSubscriptionActive())
                {
                    owner.outer.showDialog("", "", 13);

                    // Save device name
                    AppUtils.updatePhoneName(BaseCameraActivity.currentDevice.deviceId, owner.outer.headerView.titleEdit.getText().toString());

                    AccountManager.instance.login();

                    if (owner.outer.deviceSettings != null) {
                        owner.outer.deviceSettings.prefsEditor.putString("DeviceName", owner.outer.headerView.titleEdit.getText().toString());
                        // LastSetBy takes deviceSettings.getDeviceName() after DeviceName was put.
                        // Both keys are committed and then sent together by name.
                        owner.outer.deviceSettings.prefsEditor.putString("LastSetBy", owner.outer.deviceSettings.getDeviceName());
                        owner.outer.deviceSettings.prefsEditor.commit();
                        owner.outer.deviceSettings.sendSettings(new String[]{"DeviceName", "LastSetBy"});
                    }

                    owner.outer.dismissDialog();
                }

                // View changes are posted to the UI thread because this code runs on the worker
                // thread.
                owner.outer.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        owner.outer.headerView.setTitleEditable(false);
                        owner.outer.titleText.setText(owner.outer.headerView.titleEdit.getText().toString());
                    }
                });

            }
        }.start();
        return true;
    }
}
