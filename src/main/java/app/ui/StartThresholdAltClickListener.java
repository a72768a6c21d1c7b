/*
 * Opens ActivitySetThreshold from the settings activity with the "mode" extra set to 1;
 * StartThresholdClickListener does the same with mode 0.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySetThreshold;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

public class StartThresholdAltClickListener implements View.OnClickListener {
    public final ActivitySettingsNew settings;

    public StartThresholdAltClickListener(ActivitySettingsNew settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.startActivity(new Intent(settings, ActivitySetThreshold.class).putExtra("mode", 1));
    }
}
