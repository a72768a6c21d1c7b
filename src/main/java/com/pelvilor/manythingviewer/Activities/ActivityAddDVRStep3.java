/*
 * Runs the install of the recorder confirmed on ActivityAddDVRStep2, working on the static
 * LoginActivity.cameraDiscovery. onCreate makes this activity the listener of that config and of
 * its session, starts the session, queues a recorder_setup event through MetadataUploader, and
 * runs InstallStarter on the UI thread. onProgress drives the bar, and the values 0.95, -1.0 and
 * -1.1 end it with a success or error display and allow back navigation. onDestroy removes this
 * activity as listener only where it is still registered.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.ImageLoaderHolder;
import app.poll.HeaderView;
import app.ui.InstallStarter;
import app.util.AppUtils;
import app.stream.MetadataUploader;
import app.dvr.SetupListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.PopupDialogFragment;

public class ActivityAddDVRStep3 extends LoginActivity implements SetupListener {

    public HeaderView headerBar;

    public ProgressBar progressBar;

    public TextView statusTitle, statusText;

    public RelativeLayout backButtonLayout, continueButtonLayout;

    /**
     * Stays false until enableBackNavigation runs, and onBackPressed does nothing while it is
     * false.
     */
    public boolean backNavigationEnabled = false;

    public void installDVRContinueButtonPressed(View view) {

        // With installerInSubscriberAccount set, a dialog is shown whose callbacks do nothing, so
        // the user stays on this screen.
        if (AccountManager.instance.installerInSubscriberAccount) {

            this.showDialogWithListener(
                    AppUtils.getLocalizedString(this,R.string.log_in_required),
                    AppUtils.getLocalizedString(this,R.string.log_in_as_subscriber),
                    0,
                    new PopupDialogFragment.DialogCallback() {
                @Override
                public void onShown() {

                }

                @Override
                public void onResult(int result) {

                }
            });
        }
        else {

            // Reached only when the installer is not in a subscriber account; streams are stopped
            // before the device list opens.
            this.stopStreams();

            Intent activityIntent = new Intent(this, ActivityDeviceList.class);
            startActivity(activityIntent);
        }
    }

    public void backButtonClick(View view) { onBackPressed(); }

    @Override
    public void onBackPressed() {


        // While the install runs, back presses and the back button are both ignored, since both
        // reach this method.
        if(this.backNavigationEnabled) {

            // After the install, back goes to LoginTask for an installer in a subscriber account,
            // otherwise to ActivitySelectFunction.
            if (AccountManager.instance.installerInSubscriberAccount) {

                new LoginTask().execute();
            } else {

                Intent activityIntent = new Intent(this, ActivitySelectFunction.class);
                startActivity(activityIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_step_3);

        this.headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        this.headerBar.setTitleVisibility(View.VISIBLE);
        this.headerBar.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.install_dvr));

        this.continueButtonLayout = findViewById(R.id.installDVRContinueButton);
        this.backButtonLayout = findViewById(R.id.installDVRBackButton);

        this.progressBar = findViewById(R.id.pbar);

        this.statusTitle = findViewById(R.id.text1);
        this.statusText = findViewById(R.id.text2);

        ImageView imageView = findViewById(R.id.step3DVRImage);

        this.statusTitle.setTypeface(AppUtils.getTypefaceForStyle(2));
        this.statusText.setTypeface(AppUtils.getTypefaceForStyle(0));

        ((TextView) findViewById(R.id.subscriberButtonText)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView) findViewById(R.id.installDVRBackButtonText)).setTypeface(AppUtils.getTypefaceForStyle(2));

        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        // The same URL and options as step 2, so the disk and memory caches can serve the image
        // again.
        String iconUrl = LoginActivity.cameraDiscovery.device.iconUrl;
        // Display options for the recorder image
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
        optionsBuilder.showImageOnFail(R.drawable.nocamera);
        optionsBuilder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        imageLoader.displayImage(iconUrl, imageView, optionsBuilder.build());

        // The listener is set on the config first and then copied to the session, so both point to
        // this activity before start() is called.
        LoginActivity.cameraDiscovery.listener = this;

        LoginActivity.cameraDiscovery.session.listener = LoginActivity.cameraDiscovery.listener;
        // The session gets a reference back to the config it belongs to before it starts.
        LoginActivity.cameraDiscovery.session.config = LoginActivity.cameraDiscovery;
        LoginActivity.cameraDiscovery.session.start();

        JSONObject setupInfo = new JSONObject();

        try {

            setupInfo.put("action","start");
            setupInfo.put("name",LoginActivity.cameraDiscovery.device.name);
            setupInfo.put("identifier",LoginActivity.cameraDiscovery.device.ipAddress);
            // A null lastSeen is sent as an empty string, so the version key is always present;
            // reinstall carries the device's installed value.
            setupInfo.put("version",LoginActivity.cameraDiscovery.device.lastSeen != null ? LoginActivity.cameraDiscovery.device.lastSeen : "");
            setupInfo.put("reinstall",LoginActivity.cameraDiscovery.device.installed);
        }
        catch(JSONException je) {

            je.toString();
        }

        MetadataUploader uploader = MetadataUploader.instance;

        // The setup details are nested under the value key of a recorder_setup event before it is
        // queued.
        JSONObject setupEvent = uploader.eventBuilder.newEvent("recorder_setup");

        try {
            setupEvent.put("value",setupInfo);
        }
        catch(JSONException je) {

            je.getMessage();
        }

        uploader.queueEvent(setupEvent, true);

        this.statusTitle.setText(R.string.installing_please_wait);
        // Back stays disabled while installing, even if it was left enabled before this point.
        this.backNavigationEnabled = false;

        runOnUiThread(new InstallStarter(this));

    }

    @Override
    public void onDestroy() {
        // Each reference is cleared only if it still points to this activity, so a listener
        // registered by a newer screen is left in place.
        if (LoginActivity.cameraDiscovery != null) {
            if (LoginActivity.cameraDiscovery.listener == this) {
                LoginActivity.cameraDiscovery.listener = null;
            }
            if (LoginActivity.cameraDiscovery.session != null
                    && LoginActivity.cameraDiscovery.session.listener == this) {
                LoginActivity.cameraDiscovery.session.listener = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onProgress(final float progress) {

        Float.toString(progress);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction is scaled to whole percent, so 0.5 shows as 50; runOnUiThread lets
                // this callback come from any thread.
                progressBar.setProgress((int) (progress * 100));
            }
        });

        // Only the exact value 0.95f takes this branch; any other non-negative value just moves
        // the bar.
        if (progress == 0.95f) {

            this.enableBackNavigation();

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            statusTitle.setText(R.string.success);
                            // The text is read back and "!" appended, so the heading becomes the
                            // success string followed by an exclamation mark.
                            statusTitle.setText(statusTitle.getText()+"!");
                            statusText.setText(R.string.cameras_ready_to_view);
                            continueButtonLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);

                            AppUtils.applyThemeToGroup(continueButtonLayout,0);
                        }
                    });
        }
        else if (progress == -1.0f){

            this.enableBackNavigation();

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            statusTitle.setText(R.string.install_error);
                            // Every "%s" in the error text is replaced with the device name.
                            statusText.setText(getString(R.string.error_occurred_while_installing).replace("%s",LoginActivity.cameraDiscovery.device.name));
                            backButtonLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.applyThemeToGroup(backButtonLayout,0);
                        }
                    });
        }
        else if (progress == -1.1f){

            this.enableBackNavigation();

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            statusTitle.setText(R.string.install_error);
                            backButtonLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.applyThemeToGroup(backButtonLayout,0);
                        }
                    });
        }
    }

    /**
     * The flag is set on the calling thread at once, while the header back icon is shown on the UI
     * thread.
     */
    public final void enableBackNavigation() {

        this.backNavigationEnabled = true;

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        headerBar.setBackIconVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Each status string replaces the previous one in the status line, on the UI thread.
     */
    @Override
    public void onInstallStatus(final String status) {

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        statusText.setText(status);
                    }
                });

    }

    /**
     * Skips when a dialog is already visible; otherwise the Wi-Fi dialog appears unless the active
     * network is connected Wi-Fi.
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
