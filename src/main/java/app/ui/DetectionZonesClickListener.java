/*
 * On click, starts ActivitySetDetectionZones from the settings activity with an intent that
 * carries no extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

public class DetectionZonesClickListener implements View.OnClickListener {
    public final ActivitySettingsNew settings;

    public DetectionZonesClickListener(ActivitySettingsNew settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.startActivity(new Intent(settings, ActivitySetDetectionZones.class));
    }
}
