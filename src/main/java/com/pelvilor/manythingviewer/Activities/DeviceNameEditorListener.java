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

    public final ActivityCoverFlowStream.NameEditor owner;
    public DeviceNameEditorListener(ActivityCoverFlowStream.NameEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {


        new Thread() {
            @Override
            public void run() {
                if (!AppUtils.isSubscriptionActive())
                {
                    owner.outer.showDialog("", "", 13);

                    // Save device name
                    AppUtils.updatePhoneName(BaseCameraActivity.currentDevice.deviceId, owner.outer.header.titleView.getText().toString());

                    AccountManager.instance.login();

                    if (owner.outer.settings != null) {
                        owner.outer.settings.editor.putString("DeviceName", owner.outer.header.titleView.getText().toString());
                        owner.outer.settings.editor.putString("LastSetBy", owner.outer.settings.getDeviceName());
                        owner.outer.settings.editor.commit();
                        owner.outer.settings.sendSettings(new String[]{"DeviceName", "LastSetBy"});
                    }

                    owner.outer.dismissDialog();
                }

                owner.outer.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        owner.outer.header.setTitleEditable(false);
                        owner.outer.deviceNameLabel.setText(owner.outer.header.titleView.getText().toString());
                    }
                });

            }
        }.start();
        return true;
    }
}
