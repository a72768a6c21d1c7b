/*
 * Drives the cloud setup of an adapter and its cameras in stages, reporting progress through a
 * listener that may be absent. startInstall resets the attempt counter, and registerAdapter builds
 * a per-channel device list with unique serials before handing the payload to
 * RegisterAdapterThread. configureDevices posts the returned channel configuration on its own
 * thread and, after a pause, starts verification, which InstallVerifier repeats until it finishes
 * or gives up. deselectChannels and installActions write channel selections into a device shadow
 * document and publish it, blocking on a semaphore for each of up to three attempts. Failures go
 * through reportFailure, which clears pending-install flags, queues a failure event and sets
 * progress to -1.
 */
package app.device.setup;

import app.account.AccountManager;
import app.account.ApiClient;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import app.device.CameraDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.events.CapturedTask;

import app.util.AppUtils;

import app.devices.DeviceLogger;

import connection.ConnectionManager;

import shadow.IotShadowManager;

public class CloudInstaller
{
	    /**
	     * Base address shared with InstallVerifier for the device bootstrap endpoints; each
	     * request appends its own path to it.
	     */
	    static final String API = "https://launch1.vendor.example";
	    public final String  tag         = CloudInstaller.class.getSimpleName();
	    /**
	     * Receives action and info logs at each stage; its connection also queues the setup events
	     * sent by reportFailure and InstallVerifier.
	     */
	    public final DeviceLogger            analytics;
	    /**
	     * The adapter being installed: its serialNumber goes into the bootstrap paths and its
	     * hostname into failure reports and messages.
	     */
	    public final CameraDevice            adapter;
	    /**
	     * Devices chosen for installation; registerAdapter, expandChannels and reportFailure each
	     * walk this list.
	     */
	    public final List<CameraDevice>      devices;
	    /**
	     * Not set by the constructor; setProgress and failWithMessage skip it while null.
	     * deselectChannels and installActions cast it to IotProgressListener and its client to
	     * IotShadowManager, so it must be one when they run.
	     */
	    public       ProgressListener        listener;
	    /**
	     * Verification checks counted so far; reset by startInstall and raised by InstallVerifier,
	     * which gives up once it passes 10.
	     */
	    public       int                     attempts;
	
	    public CloudInstaller(DeviceLogger analytics, CameraDevice adapter, List<CameraDevice> devices)
	    {
	        this.analytics = analytics;
	        this.adapter   = adapter;
	        this.devices   = devices;
	    }
	
	    /**
	     * Shows the starting message at 0 percent and clears attempts before registration, so a
	     * repeated install gets a fresh limit of verification checks.
	     */
	    public void startInstall()
	    {
	        setProgress(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.starting), 0);
	        analytics.logAction("start_install");
	        attempts = 0;
	        registerAdapter();
	    }
	
	    /**
	     * Builds the registration payload on the calling thread. It then starts
	     * RegisterAdapterThread with that payload, the per-channel device list it was built from,
	     * and the active-channel copies from expandChannels.
	     */
	    public final void registerAdapter()
	    {
	        JSONObject wpayload              = new JSONObject();
	        JSONArray  dpayload              = new JSONArray();
	        // Channel devices gathered from every selected device; these, not the selected devices
	        // themselves, are what gets registered.
	        List<CameraDevice> hcastDevices  = new ArrayList<>();
	        for (CameraDevice device : devices)
	        {
	            hcastDevices.addAll(device.getEnabledChannelDevices());
	        }
	        List<CameraDevice> multiStreamDevices = expandChannels();
	        // Marks single-stream devices whose serial matches another single-stream device's, for
	        // example two cameras both reporting serial X. Multi-stream devices neither get
	        // flagged nor cause a flag. The identity check keeps a device from matching itself.
	        for(CameraDevice hcastDevice : hcastDevices)
	        {
	            if(!AppUtils.hasMultipleStreams(hcastDevice))
	            {
	                for (CameraDevice hcastDevice2 : hcastDevices)
	                {
	                    if(!AppUtils.hasMultipleStreams(hcastDevice2) && hcastDevice!=hcastDevice2 && hcastDevice.serial.contentEquals(hcastDevice2.serial))
	                    {
	                        hcastDevice.duplicateSerial = true;
	                    }
	                }
	            }
	        }
	        // Serials are replaced only in this second pass, so every duplicate was found against
	        // the unchanged serials first. A duplicate takes its MAC address, otherwise its shadow
	        // key, and keeps the shared serial if it has neither.
	        for(CameraDevice hcastDevice : hcastDevices)
	        {
	            if(hcastDevice.duplicateSerial)
	            {
	                if(hcastDevice.macAddress!=null && !hcastDevice.macAddress.isEmpty())
	                {
	                    hcastDevice.serial = hcastDevice.macAddress;
	                }
	                else if(hcastDevice.shadowKeyText!=null && !hcastDevice.shadowKeyText.isEmpty())
	                {
	                    hcastDevice.serial = hcastDevice.shadowKeyText;
	                }
	            }
	            // Cleared for every device once its serial is resolved, so a later call starts
	            // from false.
	            hcastDevice.duplicateSerial = false;
	        }
	        for (CameraDevice device : hcastDevices)
	        {
	            JSONObject jdevice = new JSONObject();
	            try
	            {
	                jdevice.put("serial", device.serial);
	                // Multi-stream devices are registered under the fixed kind XVR instead of
	                // their own deviceKind.
	                jdevice.put("device_kind", AppUtils.hasMultipleStreams(device) ? "XVR" : device.deviceKind);
	                jdevice.put("manufacturer", device.manufacturer);
	                jdevice.put("firmware_brand", device.location);
	                jdevice.put("model", device.model2);
	                jdevice.put("channel", device.channel);
	                // Runs after the generic fields are set, so any field it puts replaces the
	                // value written above.
	                device.applyManufacturerOverride(jdevice);
	                if (device.macAddress!=null && !device.macAddress.isEmpty())
	                {
	                    // Normalised to lower case with colons, e.g. AA-BB-CC-01-02-03 becomes
	                    // aa:bb:cc:01:02:03. A device without a MAC is still registered; the
	                    // absence is only logged.
	                    jdevice.put("mac_address", device.macAddress.toLowerCase().replace("-", ":"));
	                }
	                else
	                {
	                    analytics.logAction("missing_mac_address");
	                }
	                dpayload.put(jdevice);
	            }
	            catch (JSONException e)
	            {
	                e.toString();
	            }
	        }
	        try
	        {
	            wpayload.put("devices", dpayload);
	            // The phone's default time zone ID, such as Europe/London, is sent along with the
	            // devices.
	            wpayload.put("target_time_zone_name", TimeZone.getDefault().getID());
	        }
	        catch (JSONException e)
	        {
	            e.toString();
	        }
	        analytics.logAction("register_adapter");
	        new RegisterAdapterThread(this, wpayload, hcastDevices, multiStreamDevices).start();
	    }
	
    /**
     * Called with the channel list the server returned. It logs which channels are about to be
     * configured, then posts them on a new thread so the caller is not held by the request or the
     * 30 second wait.
     */
    public final void configureDevices(final JSONArray channels)
    {
	        setProgress(PelvilorApplication.appContext.getString(R.string.configuring_app), 50);
	        JSONObject info         = new JSONObject();
	        JSONArray  deviceIdents = new JSONArray();
	        for (int i = 0; i < channels.length(); i++)
	        {
	            JSONObject channel = channels.optJSONObject(i);
	            if (channel != null)
	            {
	                // Each channel is identified as uid.deviceid, for example uid 12 and deviceid
	                // 7 give 12.7. Entries that are not objects are left out of this list but
	                // still counted in channels.
	                deviceIdents.put(channel.optString("uid") + "." + channel.optString("deviceid"));
	            }
	        }
	        try
	        {
	            info.put("channels", channels.length());
	            info.put("devices", deviceIdents);
	        }
	        catch (JSONException e)
	        {
	            e.toString();
	        }
	        analytics.logInfo("configure_parameters", info);
	        new Thread()
	        {
	            public void run()
	            {
	                JSONObject payload = new JSONObject();
	                try
	                {
	                    payload.put("version", "2.0");
	                    payload.put("devices", channels);
	                }
	                catch (JSONException e)
	                {
	                    e.toString();
	                }
	                // The phone UID is split on dots and its first two parts form the path, so it
	                // must contain at least one dot; the adapter serial ends the path.
	                ApiClient.Response response = ApiClient.postMultipart(String.format("%s/deviceBootstrap/%s/%s/%s", API, AppUtils.getPhoneUid().split("\\.")[0], AppUtils.getPhoneUid().split("\\.")[1], adapter.serialNumber), null, null, null, null, new HashMap<String, String>()
	                {{
	                    put("Authorization", "VendorToken " + AccountManager.instance.authToken);
	                }}, new HashMap<String, String>()
	                {{
	                    // org.json escapes slashes as \/; this turns them back into plain slashes
	                    // in the form field, e.g. a\/b becomes a/b.
	                    put("payload", payload.toString().replaceAll("\\\\/", "/"));
	                }}, null);
	                if (AppUtils.isHttpSuccess(response.statusCode))
	                {
	                    analytics.logAction("configure_parameters_success");
	                    try
	                    {
	                        // Pause before the first status check; an interrupt only ends the
	                        // pause early.
	                        Thread.sleep(30 * 1000);
	                    }
	                    catch (InterruptedException ex)
	                    {
	                    }
	                    startVerification(CloudInstaller.this);
	                }
	                else
	                {
	                    // reportFailure already sets progress to -1 with no message before the
	                    // failure is logged.
	                    reportFailure();
	                    analytics.logAction("configure_parameters_failed");
	                }
	            }
	        }.start();
	    }
	
	    /**
	     * Logs how many returned result entries match one of the given devices by serial and
	     * channel, with their uid.deviceid identifiers. A missing result array or any parse error
	     * skips the log entirely.
	     */
	    public final void applyDeviceResult(List<CameraDevice> devices, JSONObject obj)
	    {
	        try
	        {
	            JSONArray  array   = obj.getJSONArray("result");
	            JSONObject payload = new JSONObject();
	            JSONArray  dids    = new JSONArray();
	            for (int i = 0; i < array.length(); i++)
	            {
	                JSONObject device = array.getJSONObject(i);
	                if (findDevice2(devices, device.optString("serial"), device.optInt("channel")) != null)
	                {
	                    dids.put(device.optString("uid") + "." + device.optString("deviceid"));
	                }
	            }
	            payload.put("channels", dids.length());
	            payload.put("devices", dids);
	            analytics.logInfo("configure_parameters", payload);
	        }
	        catch (Exception ex)
	        {
	            ex.toString();
	        }
	    }
	
	    /**
	     * Makes one copy per active channel of each selected device, with channel taken from the
	     * map key, so keys must be decimal text or parseInt throws. A device with channels 1 and 3
	     * active and 2 inactive yields two copies, with channels 1 and 3, in the map's key order.
	     */
	    public final List<CameraDevice> expandChannels()
	    {
	        List<CameraDevice> devices = new ArrayList<>();
	        for (CameraDevice device : this.devices)
	        {
	            // One copy of the device per channel that is not disabled
	            List<CameraDevice> channelDevices = new ArrayList<>();
	            for (String key : device.getChannels().keySet())
	            {
	                if (device.getChannels().get(key).active)
	                {
	                    CameraDevice channelDevice = device.copyDevice(device);
	                    channelDevice.channel = Integer.parseInt(key);
	                    channelDevices.add(channelDevice);
	                }
	            }
	            devices.addAll(channelDevices);
	        }
	        return devices;
	    }
	
	    /**
	     * Each call sets progress to 75 and starts a fresh InstallVerifier thread; InstallVerifier
	     * calls it again for every retry.
	     */
	    public static void startVerification(CloudInstaller cloudInstaller)
	    {
	        cloudInstaller.setProgress(PelvilorApplication.appContext.getString(R.string.verifying_install), 75);
	        cloudInstaller.analytics.logAction("verify_install");
	        new InstallVerifier(cloudInstaller).start();
	    }
	
	    /**
	     * Returns the first device matching both serial and channel, or null when none does;
	     * device serials must not be null.
	     */
	    public final CameraDevice findDevice2(List<CameraDevice> devices, String serial, int channel)
	    {
	        for (CameraDevice device : devices)
	        {
	            if (device.serial.equals(serial) && device.channel == channel)
	            {
	                return device;
	            }
	        }
	        return null;
	    }
	
	    /**
	     * Marks each given channel as not selected in a shadow document and publishes it, trying
	     * at most three times. It returns quietly when the list is empty or when all three
	     * attempts fail, whereas installActions throws.
	     */
	    public final void deselectChannels(List<CameraDevice> channelDevices) throws InterruptedException
	    {
	        if (channelDevices.size() < 1)
	        {
	            return;
	        }
	        JSONObject shadow = null;
	        // Starts with no permits, so each acquire blocks until a release. The same semaphore
	        // and status go to the CapturedTask of each publish, and success is read from status
	        // after each wait.
	        final Semaphore    semaphore = new Semaphore(0);
	        final JSONObject   status    = new JSONObject();
	        try
	        {
	            status.put("success", false);
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	        JSONObject payload = new JSONObject();
	        for (CameraDevice device : channelDevices)
	        {
	            String channelKey = Integer.toString(device.channel);
	            JSONObject selection = new JSONObject();
	            try
	            {
	                if(shadow == null)
	                {
	                    // The shadow document is built once, from the first device, and shared by
	                    // every later channel edit.
	                    shadow = device.wrapShadowDevices(new JSONObject());
	                }
	                // The path state.reported.devices must already exist in that document; where
	                // any level is missing, the device is skipped.
	                JSONObject state = shadow.optJSONObject("state");
	                if(state == null)
	                {
	                    continue;
	                }
	                JSONObject reported = state.optJSONObject("reported");
	                if(reported == null)
	                {
	                    continue;
	                }
	                JSONObject devices2 = reported.optJSONObject("devices");
	                if(devices2 == null)
	                {
	                    continue;
	                }
	                JSONObject shadowDevice;
	                // The device's entry under its shadow key and its channels object are created
	                // when absent, so an edit does not depend on earlier entries.
	                if (devices2.has(device.shadowKeyText))
	                {
	                    shadowDevice = devices2.optJSONObject(device.shadowKeyText);
	                }
	                else
	                {
	                    shadowDevice = new JSONObject();
	                    devices2.put(device.shadowKeyText, shadowDevice);
	                }
	                JSONObject channels2;
	                if (shadowDevice.has("channels"))
	                {
	                    channels2 = shadowDevice.optJSONObject("channels");
	                }
	                else
	                {
	                    channels2 = new JSONObject();
	                    shadowDevice.put("channels", channels2);
	                }
	                // Written as channels.<channel>.selected = false, e.g. channel 4 goes under
	                // key 4.
	                selection.put("selected", false);
	                channels2.put(channelKey, selection);
	            }
	            catch (JSONException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        // Up to three publish attempts, each waiting on the semaphore, with 3 seconds before
	        // the next try.
	        for (int i = 0; i < 3; i++)
	        {
	            ((IotShadowManager)((IotProgressListener) listener).getClient()).publishUpdate(shadow.toString(), new CapturedTask(this, status, payload, semaphore));
	            try
	            {
	                semaphore.acquire();
	            }
	            catch (InterruptedException ex)
	            {
	            }
	            if (status.optBoolean("success"))
	            {
	                return;
	            }
	            Thread.sleep(3000);
	        }
	    }
	
	    /**
	     * Marks each returned channel that the shadow already knows as selected, with its API
	     * settings, and sets the install action on its device before publishing. Adds each such
	     * device's shadow key to deviceIDs, where a device with several channels appears once.
	     * Throws after three unsuccessful publishes.
	     */
	    public final void installActions(List<CameraDevice> hcastDevices, JSONArray channels, Set<String> deviceIDs)
	            throws Exception
	    {
	        final Semaphore    semaphore = new Semaphore(0);
        final JSONObject   status    = new JSONObject();
        status.put("success", false);
	        JSONObject payload = new JSONObject();
	        JSONArray  devices = new JSONArray();
	        payload.put("devices", devices);
	        JSONObject shadow = null;
	        for (int i = 0; i < channels.length(); i++)
	        {
	            JSONObject channel = channels.getJSONObject(i);
	            // Matches the returned channel to a registered device by serial and channel; only
	            // devices the client's shadow can find are changed.
	            CameraDevice device = findDevice2(hcastDevices, channel.optString("serial"), channel.optInt("channel"));
	            if (((IotShadowManager)((IotProgressListener) listener).getClient()).getShadow().findDevice(device) != null)
	            {
	                deviceIDs.add(device.shadowKeyText);
	                JSONObject obj = new JSONObject();
	                // payload lists every channel sent, as long_serial and channel, and is logged
	                // if the request times out.
	                obj.put("long_serial", device.serial);
		                obj.put("channel", device.channel);
		                devices.put(obj);
		                JSONObject actions = new JSONObject();
		                JSONObject selectedChannels = new JSONObject();
	                try
	                {
	                    if(shadow == null)
	                    {
	                        shadow = device.wrapShadowDevices(new JSONObject());
	                    }
	                    JSONObject state = shadow.optJSONObject("state");
	                    if(state != null)
	                    {
	                        JSONObject reported = state.optJSONObject("reported");
	                        if(reported != null)
	                        {
	                            JSONObject devices2 = reported.optJSONObject("devices");
	                            if(devices2 != null)
	                            {
	                                JSONObject shadowDevice;
	                                if (devices2.has(device.shadowKeyText))
	                                {
	                                    shadowDevice = devices2.optJSONObject(device.shadowKeyText);
	                                }
	                                else
	                                {
	                                    shadowDevice = new JSONObject();
	                                    devices2.put(device.shadowKeyText, shadowDevice);
	                                }
	                                JSONObject channels2;
	                                if (shadowDevice.has("channels"))
	                                {
	                                    channels2 = shadowDevice.optJSONObject("channels");
	                                }
	                                else
	                                {
	                                    channels2 = new JSONObject();
	                                    shadowDevice.put("channels", channels2);
	                                }
	                                // Server field names map to the shadow's names, apihost to
	                                // apiHost and so on, stored under the channel number as text,
	                                // e.g. channel 2 goes under key 2.
	                                selectedChannels.put("apiHost", channel.optString("apihost"));
	                                selectedChannels.put("apiKey", channel.optString("apikey"));
	                                selectedChannels.put("userId", channel.optString("uid"));
	                                selectedChannels.put("deviceId", channel.optString("deviceid"));
	                                selectedChannels.put("selected", true);
	                                // The install action is set per device, so when one device has
	                                // several channels each write replaces its actions object with
	                                // an equal new one.
	                                actions.put("install", true);
	                                channels2.put(channel.optString("channel"), selectedChannels);
	                                shadowDevice.put("actions", actions);
	                            }
	                        }
	                    }
	                }
	                catch (JSONException e)
	                {
	                    e.printStackTrace();
	                }
	            }
	        }
	        // Same retry pattern as deselectChannels: three publishes, each followed by a wait on
	        // the semaphore, with 3 seconds between failures.
	        for (int i = 0; i < 3; i++)
	        {
	            ((IotShadowManager)((IotProgressListener) listener).getClient()).publishUpdate(shadow.toString(), new InstallResultHandler(this, status, payload, semaphore));
	            try
	            {
	                semaphore.acquire();
	            }
	            catch (InterruptedException ex)
	            {
	            }
	            if (status.optBoolean("success"))
	            {
	                return;
	            }
	            Thread.sleep(3000);
	        }
	        // Reached only after all three attempts report no success; the logged payload names
	        // the channels involved.
	        analytics.logInfo("install_action_timeout", payload);
	        throw new Exception("Unsuccessful IoT request!");
	    }
	
	    /**
	     * Sets progress to 100 with the ready message, then logs how many of the given devices are
	     * flagged as new activations.
	     */
	    public final void reportInstallComplete(List<CameraDevice> devices)
	    {
	        setProgress(PelvilorApplication.appContext.getString(R.string.cameras_ready_to_view), 100);
	        int   newCamCount = 0;
	        for (CameraDevice device : devices)
	        {
	            if (device.newActivation)
	            {
	                newCamCount++;
	            }
	        }
	        JSONObject params = new JSONObject();
	        try
	        {
	            params.put("numberOfNewActivations", newCamCount);
	        }
	        catch (JSONException e)
	        {
	            e.toString();
	        }
	        analytics.logInfo("install_complete", params);
	    }
	
	    /**
	     * reportFailure leaves a null message, so the percent and message are set again afterwards
	     * to show the given text at -1.
	     */
	    public static void failWithMessage(CloudInstaller cloudInstaller, String message)
	    {
	        cloudInstaller.reportFailure();
	        if (cloudInstaller.listener != null)
	        {
	            cloudInstaller.listener.setPercent(-1);
	            cloudInstaller.listener.setMessage(message);
	        }
	    }
	
	    /**
	     * Clears the pending-install flag on every selected device, queues a failed setup event
	     * naming the adapter, and signals failure with progress -1.
	     */
	    public final void reportFailure()
	    {
	        for (CameraDevice device : devices)
	        {
	            device.setPendingInstall(false);
	        }
	        JSONArray array = new JSONArray();
	        for (CameraDevice device : devices)
	        {
	            if (device.host != null)
	            {
	                // Only hosts with exactly two dot-separated parts contribute, and only their
	                // second part: abc.def adds def, while a.b.c or a host without a dot adds
	                // nothing.
	                String[] split = device.host.split("\\.");
	                if (split.length == 2)
	                {
	                    array.put(split[1]);
	                }
	            }
	        }
	        JSONObject params = new JSONObject();
	        try
	        {
	            params.put("action", "failed");
	            params.put("identifier", adapter.hostname);
	            params.put("devices", array);
	        }
	        catch (JSONException e)
	        {
	            e.toString();
	        }
	        analytics.getConnection().queueEvent(analytics.getConnection().eventBuilder.settingsEvent("cloud_adapter_setup", params), true);
	        setProgress(null, -1);
	    }
	
	    /**
	     * Passes both values straight to the listener and does nothing when none is set; -1 is the
	     * percent this code uses for failure.
	     */
	    public final void setProgress(String message, int progress)
	    {
	        if (listener != null)
	        {
	            listener.setPercent(progress);
	            listener.setMessage(message);
	        }
	    }
	
	    /**
	     * Waits about 90 seconds when any given camera uses the default address, otherwise about
	     * 30, updating progress roughly every 33 ms. An empty list, as InstallVerifier passes,
	     * always takes the 30 second path.
	     */
	    public final void waitForCameras(List<CameraDevice> cameraList)
	    {
	        analytics.logAction("waiting_for_cameras_to_start");
        boolean  foundHost = false;
	        for (CameraDevice device : cameraList)
	        {
	            if (foundHost || device.isDefaultHikvisionAddress())
	            {
	                foundHost = true;
	                break;
	            }
	        }
	        int seconds = foundHost ? 90 : 30;
	        // Thirty sleeps of 33 ms make about one second, so 30 seconds gives 900 steps, roughly
	        // 29.7 seconds in all.
	        int total   = seconds * 30;
	        int percent = 1;
	        for (int i = 0; i < total; i++)
	        {
	            setProgress(PelvilorApplication.appContext.getString(R.string.waiting_for_cameras_to_start), percent);
	            try
	            {
	                Thread.sleep (33);
	            }
	            catch (InterruptedException e)
	            {
	            }
	            // Fraction of steps done, truncated: at step 450 of 900 it is 50. It is shown on
	            // the next pass, so it tops out at 99.
	            percent = (int)(((float)i / total) * 100f);
	        }
	    }

	    /**
	     * Receives progress updates; a percent of -1 marks failure, and the message may be null.
	     */
	    public interface ProgressListener
	    {
	        void setPercent(int percent);

	        void setMessage(String message);
	    }

	    /**
	     * Adds the connection whose client the shadow publishing methods cast to IotShadowManager.
	     */
	    public interface IotProgressListener extends ProgressListener
	    {
	        ConnectionManager getClient();
	    }
}
