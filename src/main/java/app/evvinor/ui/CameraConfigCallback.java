/*
 * Receives the result of a camera configuration started by CameraSelectFragment, updates the
 * camera's flags and asks the fragment to refresh. On success the camera becomes ready. On failure
 * all four flags are cleared, which unchecks it, and a localized message naming the camera is
 * shown.
 */
package app.evvinor.ui;

import app.device.CameraDevice;

import app.camera.CameraConfigListener;

import com.pelvilor.manythingviewer.R;

public class CameraConfigCallback implements CameraConfigListener {
    public final CameraSelectFragment fragment;
    public final CameraDevice camera;

    public CameraConfigCallback(CameraSelectFragment fragment, CameraDevice camera) {
        this.fragment = fragment;
        this.camera = camera;
    }

    @Override
    public void onConfigured() {
        // Clearing configuring while setting ready is what lets Next accept this camera.
        camera.configuring = false;
        camera.ready = true;
        fragment.notifySelectionChanged();
    }

    @Override
    public void onConfigFailed() {
        camera.configuring = false;
        camera.checked = false;
        camera.altSerial = false;
        camera.ready = false;
        fragment.notifySelectionChanged();
        fragment.showMessage(String.format(fragment.getStringSafe(R.string.failed_to_configure_device), camera.name), 1);
    }
}
