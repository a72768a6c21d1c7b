/*
 * Shows the result of the recorder check started on ActivityAddDVR, read from the static
 * LoginActivity.discoveryStatus and LoginActivity.cameraDiscovery, which must both be set before
 * this screen is created. The status READY_FOR_INSTALL loads the recorder image, fills in model
 * and channel details, and reveals continue, which opens ActivityAddDVRStep3. Any other status
 * replaces the heading with a matching message and reveals a back button instead. The no-internet
 * check is the same Wi-Fi test used on the earlier screen.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.ImageLoaderHolder;
import app.device.CameraDevice;
import app.poll.HeaderView;
import app.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class ActivityAddDVRStep2 extends LoginActivity {


    /**
     * Continue is only made visible in the ready case, so step 3 is reached only after a
     * READY_FOR_INSTALL status.
     */
    public void installDVRContinueButtonPressed(View view) { startActivity(new Intent(this, ActivityAddDVRStep3.class)); }

    /**
     * Runs the inherited back handling, which returns to the form for another attempt.
     */
    public void installDVRBackButtonPressed(View view) { onBackPressed(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_step_2);

        HeaderView headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header),this);
        headerBar.setTitleVisibility(View.VISIBLE);
        headerBar.titleEdit.setText(AppUtils.getLocalizedString(this,R.string.install_dvr));

        TextView text1 = findViewById(R.id.text1);
        TextView text2 = findViewById(R.id.text2);
        TextView model = findViewById(R.id.model);
        TextView channelInfo = findViewById(R.id.channelInfo);

        RelativeLayout continueButton = findViewById(R.id.installDVRContinueButton);
        RelativeLayout backButton = findViewById(R.id.installDVRBackButton);

        ImageView imageView = findViewById(R.id.step2DVRImage);

        AppUtils.applyThemeToGroup(continueButton,0);
        AppUtils.applyThemeToGroup(backButton,0);

        text1.setTypeface(AppUtils.getTypefaceForStyle(2));
        text2.setTypeface(AppUtils.getTypefaceForStyle(0));
        model.setTypeface(AppUtils.getTypefaceForStyle(0));
        channelInfo.setTypeface(AppUtils.getTypefaceForStyle(0));

        ((TextView)findViewById(R.id.subscriberButtonText)).setTypeface(AppUtils.getTypefaceForStyle(2));
        ((TextView)findViewById(R.id.installDVRBackButtonText)).setTypeface(AppUtils.getTypefaceForStyle(2));

        // equals is called on discoveryStatus itself, so it must not be null when this screen is
        // created.
        if (LoginActivity.discoveryStatus.equals("READY_FOR_INSTALL")) {

            // Image loading sits in its own try, so a failure there still lets the model and
            // channel lines below be filled.
            try {

                ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
                String iconUrl = LoginActivity.cameraDiscovery.device.iconUrl;
                // Display options for the recorder image
                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                // The nocamera drawable stands in both when the URL is empty and when loading
                // fails.
                optionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
                optionsBuilder.showImageOnFail(R.drawable.nocamera);
                // The shared default headers are passed to the downloader with the image request.
                optionsBuilder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
                optionsBuilder.delayBeforeLoading(0);
                // Caching in memory and on disk lets ActivityAddDVRStep3, which loads the same URL
                // with the same options, reuse the image.
                optionsBuilder.cacheInMemory(true);
                optionsBuilder.cacheOnDisk(true);
                imageLoader.displayImage(iconUrl, imageView, optionsBuilder.build());
            }
            catch (Exception e) {

                e.toString();
            }
            model.setText(LoginActivity.cameraDiscovery.device.model2);
            // Built from sortOrder and flags; for example, sortOrder 4 and flags 2 give "Channels:
            // 4 Active: 2".
            channelInfo.setText("Channels: " + LoginActivity.cameraDiscovery.device.sortOrder + " Active: " + LoginActivity.cameraDiscovery.device.flags);
            CameraDevice capabilities = LoginActivity.cameraDiscovery.device;
            int channels = capabilities.sortOrder;
            int flags = capabilities.flags;
            String serial = capabilities.name;
            continueButton.setVisibility(View.VISIBLE);
        }
        else {

            // Each known failure status sets its own heading, hides the second line and the model,
            // and shows the back button.
            if (LoginActivity.discoveryStatus.equals("HTTP_BAD_RESPONSE")) {

                text1.setText(AppUtils.getLocalizedString(this,R.string.connection_issue));
                text2.setVisibility(View.INVISIBLE);
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            else if (LoginActivity.discoveryStatus.equals("NOT_SUPPORTED")) {

                text1.setText(AppUtils.getLocalizedString(this,R.string.model_unsupported));
                text2.setVisibility(View.INVISIBLE);
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            else if (LoginActivity.discoveryStatus.equals("NOT_ACTIVATED")) {

                text1.setText(AppUtils.getLocalizedString(this,R.string.please_activate_dvr));
                text2.setVisibility(View.INVISIBLE);
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            else if (LoginActivity.discoveryStatus.equals("NOT_AUTHENTICATED")) {

                text1.setText(AppUtils.getLocalizedString(this,R.string.incorrect_username_password));
                text2.setVisibility(View.INVISIBLE);
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            else if (LoginActivity.discoveryStatus.equals("OFFLINE")) {

                text1.setText(AppUtils.getLocalizedString(this, R.string.no_devices_found));
                text2.setText(AppUtils.getLocalizedString(this, R.string.please_ensure_same_network));
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            else {

                text1.setText(AppUtils.getLocalizedString(this,R.string.no_devices_found));
                text2.setText(AppUtils.getLocalizedString(this,R.string.please_ensure_same_network));
                model.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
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
