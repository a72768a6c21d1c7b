/*
 * Collects a recorder's address, port, user name and password, checks them, and starts a
 * DvrSetupTask with a filled DvrInstallConfig that is built with this activity. As SetupListener,
 * onInstallStatus hands the config and the returned status to ActivityAddDVRStep2 through static
 * LoginActivity fields and then opens that screen. The continueEnabled flag ignores further
 * continue presses between the task start and the status callback. Back runs LoginTask for an
 * installer in a subscriber account, and the no-internet check insists on a connected Wi-Fi
 * network.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.AccountManager;
import app.account.KeyStoreCipher;
import app.poll.HeaderView;
import app.util.AppUtils;
import app.install.DvrInstallConfig;
import app.dvr.DvrSetupTask;
import app.dvr.SetupListener;

public class ActivityAddDVR extends LoginActivity implements SetupListener {

    public HeaderView headerBar;

    public EditText ipAddressField, portField, usernameField, passwordField;

    public DvrInstallConfig dvrSetup;

    /**
     * Cleared when a setup task starts and set again in onInstallStatus, so continue presses made
     * while a task is running return at once.
     */
    public boolean continueEnabled = true;

    public void dvrInfoButtonPressed(View view) { this.showDialog(AppUtils.getLocalizedString(this, R.string.ip_address), AppUtils.getLocalizedString(this,R.string.ip_address_info),0); }

    public void addDVRContinueButtonPressed(View view) {

        if (!this.continueEnabled) return;

        String ipAddress = this.ipAddressField.getText().toString();
        String port = this.portField.getText().toString();
        String username = this.usernameField.getText().toString();
        String password = this.passwordField.getText().toString();

        // isEmpty only catches zero-length text, so a field holding just spaces passes this check
        // and is sent as it is.
        if (ipAddress.isEmpty() || port.isEmpty() || username.isEmpty() || password.isEmpty()) {

            this.showDialog(AppUtils.getLocalizedString(this, R.string.error), AppUtils.getLocalizedString(this,R.string.please_complete_all_fields),0);
        }
        else {

            this.dvrSetup = new DvrInstallConfig(this);
            this.dvrSetup.host = ipAddress;
            // Port text such as "8o" lands in the catch and reuses the incomplete-fields message
            // rather than a separate port error.
            try {
                this.dvrSetup.port = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                this.showDialog(AppUtils.getLocalizedString(this, R.string.error), AppUtils.getLocalizedString(this,R.string.please_complete_all_fields),0);
                return;
            }
            this.dvrSetup.username = username;
            this.dvrSetup.password = password;
            // Cleared only after the config is filled, so a port that does not parse leaves the
            // button usable.
            this.continueEnabled = false;

            TextView continueText = findViewById(R.id.subscriberButtonText);
            // The button keeps the connecting label until onInstallStatus puts the continue label
            // back.
            continueText.setText(AppUtils.getLocalizedString(this, R.string.connecting___));

            new DvrSetupTask(this.dvrSetup).start();
        }
    }

    @Override
    public void onBackPressed() {

        // With installerInSubscriberAccount set, back runs LoginTask instead of the normal back
        // navigation.
        if(AccountManager.instance.installerInSubscriberAccount) {

            new LoginTask().execute();
        }
        else {

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr);

        this.headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header),this);
        this.headerBar.setTitleVisibility(View.VISIBLE);
        this.headerBar.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.install_dvr));

        this.ipAddressField = findViewById(R.id.ipAddressEditText);
        this.portField = findViewById(R.id.portEditText);
        this.usernameField = findViewById(R.id.usernameEditText);
        this.passwordField = findViewById(R.id.passwordEditText);

        ((TextView)findViewById(R.id.ipAddressTextView)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.portTextView)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.usernameTextView)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.passwordTextView)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.dvrStep1TipTextView)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.subscriberButtonText)).setTypeface(AppUtils.getTypefaceForStyle(2));

        AppUtils.applyThemeToGroup((RelativeLayout)findViewById(R.id.addDVRContinueButton),0);

        new KeyStoreCipher(this);

        // Defaults of port 80 and user name admin are filled in when the screen is created, and
        // the user can overwrite both.
        this.portField.setText("80");
        this.usernameField.setText("admin");
    }

    /**
     * Progress is not shown on this screen; only the final status moves the flow on.
     */
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onInstallStatus(String status) {

        // ActivityAddDVRStep2 reads both static fields in its onCreate, so they must be set before
        // startActivity is called.
        LoginActivity.cameraDiscovery = this.dvrSetup;
        LoginActivity.discoveryStatus = status;

        startActivity(new Intent(this, ActivityAddDVRStep2.class));

        // Re-enabled so that coming back from step 2 allows another attempt with changed values.
        this.continueEnabled = true;

        // runOnUiThread runs the label change on the UI thread, whichever thread delivers this
        // callback.
        ActivityAddDVR.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView continueText = findViewById(R.id.subscriberButtonText);
                continueText.setText(AppUtils.getLocalizedString(ActivityAddDVR.this, R.string._continue));
            }
        });
    }

    /**
     * Shows the Wi-Fi dialog unless a dialog is already visible or the active network is connected
     * Wi-Fi; for example, connected mobile data gives isWIFI false and the dialog appears.
     */
    @Override
    public void showNoInternetDialog(){

        if (this.dialogFragment != null && dialogFragment.isVisible()) return;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        boolean isWIFI = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        if (!(isConnected && isWIFI)) {

            this.showDialog(this.getString(R.string.wifi_required),this.getString(R.string.need_wifi_for_camera_discovery), 10);
        }
    }
}
