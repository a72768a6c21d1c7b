package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraSettingsManager;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.ui.LayoutParamsUpdater;
import app.ui.ThumbnailLoader;
import app.util.AppUtils;
import app.session.AccountInfo;
import app.service.ServiceLocator;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaskingSurface;
import com.pelvilor.manythingviewer.R;

/**
 * Activity to enable the user to set the motion zone mask
 */
public class ActivitySetDetectionZones extends ActivityPelvilorActivity implements CameraSettingsManager.SettingsListener{

    /**
     * This is static so it outlives the activity. It is set to true whenever the mask is saved on
     * back.
     */
    public static Boolean maskChanged        = false;
    public boolean        initialized        = false;

    public ImageView previewImage;

    public CameraSettingsManager settings;

    public static String lastDeviceId = "";

    public PelvilorMaskingSurface maskingSurface;

    public SharedPreferences preferences;

    /**
     * Sends the capture request off the UI thread, because it is a network call.
     */
    public class StillCaptureTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... strings) {

            // Send a message to the camera instructing it to capture a still
            AppUtils.sendCameraRequest(BaseCameraActivity.currentDevice, "/capturestill");

            return null;
        }
    }

    /**************************************************************************
     *
     * Method   : resizeViews()
     *
     * Purpose  : Resize the preview views on rotation
     *
     **************************************************************************/
    public static void resizeViews(ActivitySetDetectionZones caller, float ratio)
    {
        // Get a reference to the layout parameters
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) caller.previewImage.getLayoutParams();
        // The preview and the mask surface receive identical sizes, so the drawn grid lines up
        // with the image.
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) caller.maskingSurface.getLayoutParams();
        int colWidth;
        int rowHeight;

        // Calculate the column width
        if (caller.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Set the column width to the screen width
            colWidth = caller.previewImage.getMeasuredWidth();

            // Set the row height based on the column width
            rowHeight = (int) (colWidth / ratio);
        }
        else {

            // Based on the aspect ratio, see if we're using an AV Aspect ratio
            if ( ratio == 1.3333334F ) {

                // Set the row height to the screen height
                rowHeight = caller.previewImage.getMeasuredHeight();

                // Set the column width based on the row height
                colWidth  = (int) (rowHeight * ratio);
            }
            else {
                // Set the column width to the screen width
                colWidth = caller.previewImage.getMeasuredWidth();

                // Set the row height based on the column width
                rowHeight = (int) (colWidth / ratio);
            }
        }

        // Portrait and non-4:3 landscape fit the width: 1080 wide at ratio 1.7778 gives 607 high.
        // In landscape, 4:3 fits the height instead: 900 high gives 1200 wide. The ratio must
        // equal the float 1.3333334F exactly to take that branch.
        lp.width = colWidth;
        lp.height = rowHeight;

        fp.width = colWidth;
        fp.height = rowHeight;

        final FrameLayout.LayoutParams lp2 = lp;
        final FrameLayout.LayoutParams lp3 = fp;

        // Set the layout parameters of the underlying view
        caller.runOnUiThread(new LayoutParamsUpdater(caller, lp2, lp3));
    }


    /**
     * Redrawn once loaded settings are available, because the mask comes from preferences.
     */
    @Override
    public void onSettingsReady()
    {
        // Redraw the mask over the top
        maskingSurface.redraw();
    }

    /**
     * Only non-local devices get a still from the server. The URL carries the auth token.
     */
    @Override
    public void onHidden()
    {
        // Only MJPEG cameras can render updated images
        if (!BaseCameraActivity.currentDevice.loaded)
        {
            // Format an image URL
            String imageUrl = BaseCameraActivity.currentDevice.serverAddress + "/getstill/" + BaseCameraActivity.currentDevice.deviceId
                    + "/" + BaseCameraActivity.currentDevice.lastStill + "/" + AccountManager.instance.authToken;

            // Only update if the still has changed
            if ( lastDeviceId != BaseCameraActivity.currentDevice.lastStill )
                // Start the still capture task
                this.runOnUiThread(new ThumbnailLoader(this, imageUrl));

            lastDeviceId = BaseCameraActivity.currentDevice.lastStill;
        }
    }

    @Override
    public void onSettingsResult( boolean success )
    {
        maskingSurface.redraw();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_motion_mask);

        // Log the opening of the activity
        AnalyticsLogger.logPageView("detection_zones_v");


        // Set the header view
        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        TextView headerText = header.titleEdit;


        TextView hintText = findViewById(R.id.textHint);
        previewImage = findViewById(R.id.imageView);
        maskingSurface = findViewById(R.id.surfaceView);

        // Settings must exist before the surface is given its preferences and its local-device
        // flag. The surface reads both when drawing and on touch.
        settings = new CameraSettingsManager(BaseCameraActivity.currentDevice, this, this);
        preferences = settings.prefs;
        maskingSurface.setPreferences(preferences);
        maskingSurface.setLocalDevice(settings.camera.loaded);

        // Set the title
        Typeface bold = AppUtils.getTypefaceForStyle(2);
        Typeface regular = AppUtils.getTypefaceForStyle(1);
        headerText.setTypeface(bold);
        headerText.setText(AppUtils.getLocalizedString(this, R.string.detection_zones));
        if (hintText != null) {
            hintText.setTypeface(regular);
            hintText.setText(R.string.draw_mask_dont_monitor);
        }
        // Set the touch listener
        maskingSurface.setOnTouchListener(maskingSurface);

        previewImage.setBackgroundColor(Color.BLACK);

        // Attach the callback to measure the views
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ZonesLayoutListener(this));

        // Mirror the preview of a local front facing camera
        if ( preferences.getBoolean("FrontFacingCamera", false) && (settings.camera.loaded) ) {
            // A scale of -1 flips the image horizontally. The mask surface is not flipped.
            float scy=-1.0f;
            previewImage.setScaleX(scy);
        }

        // Only load up the settings if this is the first time we've been here in the current session
        if ( !AccountManager.instance.loginInProgress ) {
            // loginInProgress acts as a load-once flag for settings. It is cleared again on back.
            settings.loadSettings(true);
            AccountManager.instance.loginInProgress = true;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Closes any settings dialog so none stays open over a paused activity.
        settings.dismissDialog();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        AccountManager.instance.loginInProgress = false;

        // While syncing, nothing is saved or sent: the mask, the flag and the settings are all
        // left as they were.
        if (!settings.syncing) {
            // Save the current mask
            maskingSurface.saveMotionGrid();
            maskChanged = true;

            // Only send the changed settings when the account allows it
            if ( ((AccountInfo)ServiceLocator.get()).isFullAccount() ) {
                // The grid key follows the camera side. When "FrontFacingCamera" is absent, the
                // back grid is used.
                String key;
                if (preferences.contains("FrontFacingCamera"))
                    key = AppUtils.getPreferenceBoolean("FrontFacingCamera", preferences) ? "motionGridFront" : "motionGridBack";
                else
                    key = "motionGridBack";

                // Tell the underlying camera we've changed settings
                // Set LastSetBy=DEVICENAME
                CameraSettingsManager manager = settings;
                // LastSetBy is committed before sendSettings so the value sent is the new one.
                manager.prefsEditor.putString("LastSetBy", manager.getDeviceName()).commit();
                settings.sendSettings(new String[]{key, "LastSetBy"});
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        startStream("events", settings);
    }
}
