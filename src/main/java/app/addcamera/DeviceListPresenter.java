/*
 * Keeps the cameras found by discovery in a map keyed by shadowKeyText and merges each new
 * discovery list into it. syncDevices splits the incoming list: unknown keys are handed to the
 * DeviceSyncManager tracker and stored, and known keys are merged into the stored object by
 * updateDevice2. Each merged stored object is then posted to the UI thread as a
 * DeviceUpdateRunnable. The DeviceEventListener callbacks here do nothing. syncDevices casts this
 * presenter to CameraAuthPresenter, so it only runs on that subclass.
 */
package app.addcamera;

import android.net.wifi.WifiManager;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DeviceSyncManager;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.view.BaseView;

public abstract class DeviceListPresenter<V extends BaseView> extends DevicePresenterBase<V> implements DeviceEventListener {

    /**
     * Built with this presenter as its listener, so the tracker's events arrive at the callbacks
     * below.
     */
    public final DeviceSyncManager  tracker;
    /**
     * Stored entries are changed in place by updateDevice2, so any runnable holding an entry sees
     * later merges.
     */
    public final Map<String, CameraDevice> devices;

    public DeviceListPresenter(V view,
                        DevicePresenter callback) {
        super(view, callback);
        tracker = new DeviceSyncManager(this);
        tracker.fetchMode = 2;
        devices = new HashMap<>();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the tracker after the base stop; nothing in this class clears the flag again.
        tracker.paused = true;
    }

    @Override
    public void onScanStarted() { }

    @Override
    public void onScanFinished() { }

    @Override
    public void onScanStopped() { }

    @Override
    public void onMessage(String s) { }

    @Override
    public void onCancel() { }

    @Override
    public void onDeviceSelected(CameraDevice device) { }

    /**
     * Copies onto the stored device only those fields of the incoming record that carry a value:
     * non-null, non-empty strings and a non-zero port. A partial record therefore never blanks
     * known data. For example, an update with hostname "" and port 0 keeps the old hostname and
     * port but still replaces a non-empty name. An unknown key changes nothing.
     */
    public final void updateDevice2(CameraDevice newDevice) {
        if (devices.get(newDevice.shadowKeyText) == null) return;

        CameraDevice oldDevice = devices.get(newDevice.shadowKeyText);

        if (newDevice.name != null && !newDevice.name.contentEquals("")) {
            oldDevice.name = newDevice.name;
        }

        if (newDevice.hostname != null && !newDevice.hostname.contentEquals("")) {
            oldDevice.hostname = newDevice.hostname;
        }

        if (newDevice.port != 0) {
            oldDevice.port = newDevice.port;
        }

        if (newDevice.ipv4Address != null && !newDevice.ipv4Address.contentEquals("")) {
            oldDevice.ipv4Address = newDevice.ipv4Address;
        }

        if (newDevice.macAddress != null && !newDevice.macAddress.contentEquals("")) {
            oldDevice.macAddress = newDevice.macAddress;
        }

        if (newDevice.iot_key != null && !newDevice.iot_key.contentEquals("")) {
            oldDevice.iot_key = newDevice.iot_key;
        }

        if (newDevice.ipv6Address != null && !newDevice.ipv6Address.contentEquals("")) {
            oldDevice.ipv6Address = newDevice.ipv6Address;
        }

        if (newDevice.model2 != null && !newDevice.model2.contentEquals("")) {
            oldDevice.model2 = newDevice.model2;
        }

        // OR-ing means resolved can go from false to true but never back.
        oldDevice.resolved |= newDevice.resolved;
    }

    @Override
    public void onWifiStateChanged(WifiManager state) { }

    @Override
    public void onDeviceAdded(CameraDevice newDevice) { }

    /**
     * The first pass counts incoming devices whose key is already stored, so the second pass can
     * flag the last of them. For [A known, B new, C known], checkedCount is 2, A's runnable gets
     * false and C's gets true. If a new key appears twice in one list, its second copy counts as
     * known without having been counted, which moves the true flag.
     */
    public synchronized void syncDevices(List<CameraDevice> devices) {
        int checkedCount = 0;
        for(CameraDevice device : devices) {
            if(this.devices.containsKey(device.shadowKeyText)) checkedCount++;
        }
        int loopCount = 0;
        for(CameraDevice device : devices) {
            if(this.devices.containsKey(device.shadowKeyText)) {
                loopCount++;
                // Merging before posting makes the runnable get the stored, merged instance rather
                // than the raw incoming one.
                updateDevice2(device);
                ((CameraAuthPresenter) this).view.postToUi(new DeviceUpdateRunnable(
                        (CameraAuthPresenter) this, this.devices.get(device.shadowKeyText), loopCount == checkedCount));
                ((CameraAuthPresenter) this).view.setContainedView(((CameraAuthPresenter) this).pendingDialog);
            } else {
                // The incoming object itself becomes the stored entry, after the tracker has been
                // given it.
                tracker.addDevice(device);
                this.devices.put(device.shadowKeyText, device);
            }
        }
    }
}
