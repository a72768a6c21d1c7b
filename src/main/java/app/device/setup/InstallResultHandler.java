/*
 * Serves as both a generic ResultCallback and a CameraDevice.ResultCallback, and its four untyped
 * fields are cast differently depending on which callback fires. onResult treats them as
 * installer, result JSON, device JSON and semaphore; onResponse treats them as sync state, device
 * list, device and previous serial. A handler built for one role throws ClassCastException if the
 * other callback is invoked.
 */
package app.device.setup;

import app.account.ApiClient;
import callbacks.ResultCallback;
import app.device.CameraDevice;
import app.device.DeviceSyncManager;
import app.addcamera.SerialSyncState;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallResultHandler implements ResultCallback, CameraDevice.ResultCallback {
    public final Object owner;
    public final Object payload;
    public final Object device;
    public final Object extra;

    public InstallResultHandler(Object owner, Object payload, Object device, Object extra) {
        this.owner = owner;
        this.payload = payload;
        this.device = device;
        this.extra = extra;
    }

    @Override
    public void onResult(int status) {
        CloudInstaller installer = (CloudInstaller) owner;
        JSONObject result = (JSONObject) payload;
        JSONObject deviceJson = (JSONObject) device;
        Semaphore sem = (Semaphore) extra;

        // A status of 1 marks the shared result as successful. Any other status is recorded on the
        // device JSON as iot_status before the failure is logged.
        if (status == 1) {
            try {
                result.put("success", true);
            } catch (JSONException e) {}
            installer.analytics.logInfo("install_action_sent", deviceJson);
        } else {
            try {
                deviceJson.put("iot_status", status);
            } catch (JSONException e) {}
            installer.analytics.logInfo("install_action_failed", deviceJson);
        }
        // Released on both paths, so a thread waiting on the semaphore is unblocked whatever the
        // status.
        sem.release();
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        SerialSyncState state = (SerialSyncState) owner;
        List<CameraDevice> ownedDevices = (List<CameraDevice>) payload;
        CameraDevice device1 = (CameraDevice) device;
        String serialBefore = (String) extra;

        // The response is applied to the owned devices before the view is refreshed. The device's
        // new serial is then recorded against its IP address, and the old serial is dropped from
        // the in-sync set.
        DeviceSyncManager.applyDeviceResponse(ownedDevices, response.body, state.presenter);
        state.presenter.view.refreshCameras();
        state.serialRemap.put(device1.ipAddress, device1.longSerial);
        state.serialsInSync.remove(serialBefore);
        String.format("syncFromDeviceSupport() serialBefore: %s serialNow: %s", serialBefore, device1.longSerial);
    }
}
