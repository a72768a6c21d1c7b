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


        new Thread() {
            @Override
            public void run() {
                if (!AppUtils.isSubscriptionActive())
                {
                    owner.this$0.showDialog("", "", 13);

                    // Save device name
                    AppUtils.updatePhoneName(BaseCameraActivity.currentDevice.deviceId, owner.this$0.headerView.titleEdit.getText().toString());

                    AccountManager.instance.login();

                    if (owner.this$0.deviceSettings != null) {
                        owner.this$0.deviceSettings.prefsEditor.putString("DeviceName", owner.this$0.headerView.titleEdit.getText().toString());
                        owner.this$0.deviceSettings.prefsEditor.putString("LastSetBy", owner.this$0.deviceSettings.getDeviceName());
                        owner.this$0.deviceSettings.prefsEditor.commit();
                        owner.this$0.deviceSettings.sendSettings(new String[]{"DeviceName", "LastSetBy"});
                    }

                    owner.this$0.dismissDialog();
                }

                owner.this$0.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        owner.this$0.headerView.setTitleEditable(false);
                        owner.this$0.titleText.setText(owner.this$0.headerView.titleEdit.getText().toString());
                    }
                });

            }
        }.start();
        return true;
    }
}
