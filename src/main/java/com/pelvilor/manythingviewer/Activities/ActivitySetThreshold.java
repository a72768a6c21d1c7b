package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.account.CameraSettingsManager;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import app.session.AccountInfo;
import app.service.ServiceLocator;

import com.pelvilor.manythingviewer.R;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This is the threshold activity for setting the motion sensitivity
 */
public class ActivitySetThreshold extends ActivityPelvilorActivity implements CameraSettingsManager.SettingsListener{

    public static final int defaultMode = 0;
    public TextView valueText;
    public CameraSettingsManager settings;
    public SharedPreferences preferences;
    public SeekBar seekBar;
    public String prefKey;

    @Override
    public void onSettingsReady()
    {
        refreshValue();
    }


    @Override
    public void onHidden()
    {
        refreshValue();
    }

    @Override
    public void onSettingsResult ( boolean success )
    {
        refreshValue();
    }

    /******************************************************************************
     * Method   : onCreate
     *
     * Purpose  : Function called when the activity is first entered
     *
     * Inputs   : savedInstanceState - Activity save instance info
     * Outputs  : None
     * Returns  : Nothing
     *
     ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the view
        setContentView(R.layout.activity_set_threshold);

        // The launching intent must carry extras. Mode 0 edits motion and 1 edits audio; any other
        // value leaves prefKey null.
        Bundle b = getIntent().getExtras();
        int mode = b.getInt("mode");

        // Store the preference that we'll be writing to
        if (mode == 0) {
            // Analytics
            AnalyticsLogger.logPageView("motion_sensitivity_v");
            prefKey = "MotionSensitivity";
        }
        else if (mode == 1) {
            // Analytics
            AnalyticsLogger.logPageView("sound_sensitivity_v");
            prefKey = "AudioSensitivity";
        }

        // Get the typefaces for the bold and regular styles
        Typeface bold = AppUtils.getTypefaceForStyle(2);
        Typeface regular = AppUtils.getTypefaceForStyle(1);

        // Get a reference to the header view
        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);

        // Get a reference to the seek bar
        seekBar = findViewById(R.id.seekBar);

        // Get a reference to the current value field
        valueText = findViewById(R.id.motionValueText);

        TextView headerText = header.titleEdit;
        TextView hintText = findViewById(R.id.triggersHintText);

        // Set the title text
        headerText.setText("");

        // Set the PelvilorCustom typefaces
        headerText.setTypeface(bold);
        hintText.setTypeface(regular);
        valueText.setTypeface(bold);

        // Get a reference to the setting
        settings = new CameraSettingsManager(BaseCameraActivity.currentDevice, this, this);

        // Get the sensitivity hint
        if ( mode == 1 )
            hintText.setText(AppUtils.getLocalizedString(this, R.string._1_quiet_10_loud) );
        else
            hintText.setText(AppUtils.getLocalizedString(this, R.string._1_small_10_big));

        preferences = settings.prefs;
        SharedPreferences.Editor editor = preferences.edit();

        // Set up the relevant fields depending on what called the activity
        refreshValue();

        // Set up the on seek bar change listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

                // Update the text view with the current seek bar position
                valueText.setText(Integer.toString((arg0.getProgress() / 10) + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                SharedPreferences.Editor editor = preferences.edit();
                // The value is committed locally even for demo accounts. Only sending it to the
                // camera is withheld.
                int threshold = (arg0.getProgress() / 10) + 1;
                AppUtils.putPreferenceValue(prefKey, threshold, editor);
                editor.commit();

                // If the user is in the demo account don't allow the motion sensitivity to be changed
                if ( !((AccountInfo)ServiceLocator.get()).isFullAccount() ) {
                    AppUtils.showDemoAccountDialog(ActivitySetThreshold.this);
                }
                else {
                    // Tell the underlying camera we've changed settings
                    // Set LastSetBy=DEVICENAME
                    CameraSettingsManager manager = settings;
                    // LastSetBy is committed before sending so the camera receives the updated
                    // device name.
                    manager.prefsEditor.putString("LastSetBy", manager.getDeviceName()).commit();
                    settings.sendSettings(new String[]{prefKey, "LastSetBy"});
                }
            }

        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        startStream("events", settings);
    }

    /**
     * Posted to the UI thread because the settings callbacks that call this may run elsewhere.
     */
    public final void refreshValue ()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the current seek bar position
                int value = 0;
                try
                {
                    // A missing or unparsable value leaves 0.
                    value = AppUtils.toInt(AppUtils.getPreferenceValue(prefKey, preferences));
                }
                catch (Exception ex) {}

                try
                {
                    // Set the seek bar bounds
                    seekBar.setMax(99);

                    // This is the inverse of the listener mapping: 1 gives 9 and 10 gives 99, and
                    // those round-trip to the same value. A value of 0 gives -1, which SeekBar
                    // clamps to 0.
                    seekBar.setProgress((value * 10) - 1);
                    valueText.setText(Integer.toString(value));
                }
                catch (Exception ex)
                {
                }
            }
        });
    }
}
