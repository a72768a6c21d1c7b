/*
 * Registers the installer's adapter with the account's authenticator by PUTting the given JSON on
 * a background thread, then acts on the "result" array in the reply. When the installer's listener
 * is an IoT progress listener, it runs a fixed sequence: apply results, deselect channels for
 * devicesAfter, install actions, wait for cameras, refresh the account, clear shadow entries not
 * registered and report completion. Otherwise it matches each result to a device by serial and
 * channel, collects stream configs and hands them to configureDevices. A missing, unparseable or
 * result-less reply reports failure.
 */
package app.device.setup;

import app.account.AccountManager;
import app.account.ApiClient;
import app.device.CameraDevice;
import shadow.ShadowMessages;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAdapterThread extends Thread {
    public final CloudInstaller owner;
    public final JSONObject json;
    public final List devices;
    public final List devicesAfter;

    public RegisterAdapterThread(CloudInstaller owner, JSONObject json, List devices, List devicesAfter) {
        this.owner = owner;
        this.json = json;
        this.devices = devices;
        this.devicesAfter = devicesAfter;
    }

    @Override
    public void run() {
        // register adapter/camera
        AccountManager account = AccountManager.instance;
        // The loop index is used only by the non-IoT branch.
        int i = 0;
        // Builds a URL of the form authenticatorUrl/users/userId/adaptr/adapterSerial.
        String url = String.format("%s/users/%s/adaptr/%s", account.authenticatorUrl, account.userId, owner.adapter.serialNumber);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "AppToken " + account.authToken);
        // The length is taken from the same serialised JSON that is sent as the body.
        headers.put("Content-Length", Integer.toString(json.toString().length()));

        JSONObject response = null;
        try {
            headers.put("Content-Type", "application/json");
            String responseBody = ApiClient.executeRequest(url, null, "PUT", json.toString(), headers).body;
            // A JSONException here leaves response null, which sends control to the failure branch
            // at the end.
            response = new JSONObject(responseBody);
        } catch (JSONException e) {
            String tag = owner.tag;
            e.toString();
        }

        // Success requires a "result" key. A reply without one is treated the same as no reply.
        if (response != null && response.has("result")) {
            CloudInstaller installer = owner;
            if (installer.listener instanceof CloudInstaller.IotProgressListener) {
                List devices = this.devices;
                List devicesAfter = this.devicesAfter;
                try {
                    // An empty device list skips every step, so neither completion nor failure is
                    // reported.
                    if (devices.size() != 0) {
                        JSONArray results = response.getJSONArray("result");
                        // Order matters. Registration is stored and removed devices are handled
                        // before results are applied and the cameras waited for. The account is
                        // refreshed before the shadow message goes out.
                        installer.applyDeviceResult(devices, response);
                        // installActions fills this set, and clearDevicesNotIn then uses it to
                        // keep only the registered devices.
                        HashSet<String> registered = new HashSet<>();
                        installer.deselectChannels(devicesAfter);
                        installer.installActions(devices, results, registered);
                        installer.waitForCameras(devices);
                        AccountManager account1 = AccountManager.instance;
                        account1.login();
                        account1.refreshVisibleDevices();
                        account1.refreshDeviceInfo();
                        account1.fetchCameraStatus(account1.visibleDevices);
                        ShadowMessages.clearDevicesNotIn(((CloudInstaller.IotProgressListener) installer.listener).getClient(),
                                installer.analytics, registered);
                        installer.reportInstallComplete(devices);
                        installer.analytics.logAction("register_adapter_success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    installer.reportFailure();
                    installer.analytics.logAction("register_adapter_failed");
                }
            } else {
                List devices = this.devices;
                try {
                    JSONArray results = response.getJSONArray("result");
                    JSONArray channels = new JSONArray();
                    // For each result: a matched device with an empty apikey or a negative channel
                    // ends the whole run with reportFailure and no analytics event. An unmatched
                    // result reports failure but the loop continues, so success is still logged
                    // and configureDevices still runs afterwards.
                    for (; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        CameraDevice device = installer.findDevice2(devices, result.optString("serial"), result.optInt("channel"));
                        if (device != null) {
                            if (result.optString("apikey").isEmpty() || device.channel < 0) {
                                installer.reportFailure();
                                return;
                            }
                            device.addStreamConfig(channels, result);
                        } else {
                            installer.reportFailure();
                            installer.analytics.logAction("register_adapter_failed");
                        }
                    }
                    installer.analytics.logAction("register_adapter_success");
                    installer.configureDevices(channels);
                } catch (JSONException | MalformedURLException e) {
                    e.toString();
                    installer.reportFailure();
                    installer.analytics.logAction("register_adapter_failed");
                }
            }
        } else {
            owner.reportFailure();
            // Logs the reply text when one was parsed, or "Request: NULL" when parsing failed.
            owner.analytics.logMessage("register_adapter_failed", response != null ? response.toString() : "Request: NULL");
        }
    }
}
