/*
 * Replaces the discovery screen's hint text with the text from buildInstallingText when run.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

/**
 * Updates the hint text of the discovery screen.
 */
public class TitleUpdater implements Runnable {
    private final ActivityIPCameraDiscovery discovery;

    public TitleUpdater(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        discovery.hintText.setText(discovery.buildInstallingText());
    }
}
