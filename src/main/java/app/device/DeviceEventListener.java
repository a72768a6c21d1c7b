/*
 * Callbacks a listener receives about device scanning, devices being added, removed or selected,
 * Wi-Fi state changes, messages and cancellation.
 */
package app.device;

import android.net.wifi.WifiManager;

public interface DeviceEventListener {
    void onCancel();

    void onDeviceAdded(CameraDevice device);

    void onDeviceRemoved(CameraDevice device);

    void onMessage(String message);

    void onScanFinished();

    void onScanStarted();

    void onScanStopped();

    void onWifiStateChanged(WifiManager wifiManager);

    void onDeviceSelected(CameraDevice device);
}
