package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVRStep3;

/**
 * Hides the header's back icon of the recorder install screen while the install runs;
 * enableBackNavigation shows it again.
 */
public class InstallStarter implements Runnable {
    public final ActivityAddDVRStep3 activity;

    public InstallStarter(ActivityAddDVRStep3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.headerBar.setBackIconVisibility(View.GONE);
    }
}
