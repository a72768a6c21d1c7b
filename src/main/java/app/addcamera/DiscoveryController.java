/*
 * Abstract presenter base that asks a device, through the IoT shadow, to discover cameras and then
 * builds the camera list from shadow and discovery data. sendDiscover publishes a discover action
 * and starts a DiscoverWaitTask on an io thread, which retries or fails on timeout. onMessage sets
 * discoverAccepted once an accepted update shows the action cleared to null. After that,
 * fetchDiscoveryData downloads the discovery file named in the shadow whenever that name changes.
 * On a devices message, the list passes through addDiscoveredDevices, refreshDeviceInfo,
 * updateDevices and syncDevices in that order, and subclasses supply onDiscovered and
 * onDiscoverFailed.
 */
package app.addcamera;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import app.cache.events.MultiRoleAdapter;
import app.device.CameraDevice;
import app.device.control.CallbackDispatcher;
import app.devices.DevicePresenter;
import app.onvif.OnvifDevice;
import app.view.BaseView;
import callbacks.SetupAction;
import hikvision.setup.HikvisionXvrDevice;
import connection.ConnectionManager;
import shadow.IotShadowManager;
import shadow.ShadowMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiscoveryController<V extends BaseView> extends DeviceListPresenter<V> {
	public volatile boolean discovering;
	/**
	 * Volatile because DiscoverWaitTask reads it on an io thread while onMessage sets it on the
	 * shadow handler thread.
	 */
	public volatile boolean discoverAccepted;
	public volatile boolean fetchPending;
	public volatile boolean discoveryReady;

	/**
	 * Name of the last discovery file seen; it starts as the shadow's current value, so
	 * fetchDiscoveryData downloads only after the name changes.
	 */
	public String discoveryData = "";
	/**
	 * Counts discover resends made by DiscoverWaitTask; it goes back to 0 once the action is
	 * accepted.
	 */
	public int retryCount = 0;
	/**
	 * Starts with no permits, so each wait blocks for the full timeout unless a permit is
	 * released.
	 */
	public final Semaphore discoverSemaphore = new Semaphore(0);
	/**
	 * Holds the wait subscriptions so that onStop can cancel them.
	 */
	public final CompositeDisposable disposables = new CompositeDisposable();

	public DiscoveryController(V view, DevicePresenter devicePresenter) {
		super(view, devicePresenter);
		discoveryData = ((IotShadowManager)getHost()).getShadow().getDiscoveryData();
	}

	public final void sendDiscover() {
		ConnectionManager host = getHost();
		JSONObject root = new JSONObject();
		JSONObject state = new JSONObject();
		JSONObject reported = new JSONObject();
		try {
			// The message built here is {"state":{"reported":{"actions":{"discover":true}}}}.
			JSONObject actions = new JSONObject();
			actions.put("discover", true);
			root.put("state", state);
			state.put("reported", reported);
			reported.put("actions", actions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Send discover action message
		((IotShadowManager) host).publishUpdate(root.toString(), MultiRoleAdapter.SEEK_LISTENER_CALL);
		// Waits 10 seconds on this controller (kind 0); each retry calls sendDiscover again, so
		// every resend publishes anew and starts its own wait.
		Observable waitTask = Observable.fromCallable(new DiscoverWaitTask(this, 10, 0));
		Scheduler scheduler = Schedulers.io();
		// Subscribing on io keeps the blocking semaphore wait off the caller's thread.
		disposables.add(waitTask.subscribeOn(scheduler).observeOn(scheduler).subscribe());
	}

	@Override public void onMessage(String topic, String payload) {
		// Any payload containing the text devices triggers a rebuild, and because the list starts
		// empty it is filled only from the shadow's devices.
		if( payload.contains("devices")) {
			ArrayList<CameraDevice> devices = new ArrayList<>();
			addDiscoveredDevices( devices );
			refreshDeviceInfo( devices );
			updateDevices( devices );
			syncDevices( devices );
		}
		// Did we just hear that the discover action was accepted?
		if (ShadowMessages.topicFor(((IotShadowManager)getHost()).caLink.getThingName(),
					"/shadow/update/accepted").equals(topic) && !discoverAccepted) {
			// True only when the accepted update reports actions.discover as null; once true, the
			// check above is skipped, so it stays true.
			discoverAccepted = ShadowMessages.isActionCleared(payload, "discover");
		}
	}

	@Override public void onStop() {
		super.onStop();
		// A disposed CompositeDisposable disposes anything added later, so a sendDiscover after
		// onStop gets no running wait.
		disposables.dispose();
	}

	@Override public void fetchDiscoveryData() {
		// Nothing is fetched until the discover action has been accepted.
		if(!discoverAccepted) return;
		if (!discoveryData.equals(((IotShadowManager) getHost()).getShadow().getDiscoveryData())) {
			fetchPending = true;
			discoveryData = ((IotShadowManager) getHost()).getShadow().getDiscoveryData();
			String bucketUrl = ((IotShadowManager) getHost()).getShadow().getBucketUrl();
			String data = discoveryData;
			Observable request = androidx.recyclerview.widget.RequestObservables.request("GET",
					String.format("%s/%s",
					bucketUrl != null && !bucketUrl.isEmpty() ? "https://" + bucketUrl
					: "https://s3-us-west-2.amazonaws.com/example-bucket", data), null, null, null);
			Scheduler scheduler = Schedulers.io();
			Disposable sub = request.subscribeOn(scheduler).observeOn(scheduler)
					.subscribe(new SetupAction(this, 14), new CallbackDispatcher(this, 16), Functions.EMPTY_ACTION);
			// The request goes into the parent class's disposables field, not the one declared in
			// this class.
			super.disposables.add( sub );
		}
	}

	/**
	 * Marks every given device as resolved, then appends one device for each shadow key not
	 * already in the list, matching on shadowKeyText.
	 */
	public final void addDiscoveredDevices(List<CameraDevice> devices) {
		Map<String, AwsIotShadow.Device> shadowDevices = ((IotShadowManager) getHost()).getShadow().getDeviceMap();
		Map<String, CameraDevice> discoveredDevices = new HashMap<String, CameraDevice>();
		// Quick lookups of discovered device by name
		for (CameraDevice d : devices) {
			discoveredDevices.put(d.shadowKeyText, d);
			d.resolved = true;
		}
		for (String key : shadowDevices.keySet()) {
			if (!discoveredDevices.containsKey(key)) {
				// We have a device that was not discovered in this list
				AwsIotShadow.Device s = shadowDevices.get(key);
				CameraDevice newDevice;
				// Without a type, NVR or DVR info becomes a Hikvision recorder named Recorder;
				// anything else, including missing info, becomes a plain camera named after the
				// key.
				if( s.getType() == null ) {
					// No type -- make a best guess
					if( s.getInfo() == null ) {
						newDevice = new CameraDevice();
						newDevice.name = key;
					} else if ( "NVR".equals( s.getInfo().getDeviceType() ) ) {
						newDevice = new HikvisionXvrDevice();
						newDevice.name = "Recorder";
					} else if ( "DVR".equals( s.getInfo().getDeviceType() ) ) {
						newDevice = new HikvisionXvrDevice();
						newDevice.name = "Recorder";
					} else {
						newDevice = new CameraDevice();
						newDevice.name = key;
					}
				} else {
					// With a type, the class comes from the type name; only ONVIF devices get
					// numeric profile keys and the key as their name here.
					newDevice  = CameraDevice.fromTypeName( s.getType() );
					if( newDevice instanceof OnvifDevice ) {
						((OnvifDevice)newDevice).numericProfileKeys = true;
						newDevice.name = key;
					}
				}
				newDevice.shadowKeyText = key;
				newDevice.fromShadow = true;

				CameraDevice.applyShadow(s, newDevice, getDevice() );

				// Copy addresses from an identical device already in the list
				for (CameraDevice camera : devices) {
					if (CameraDevice.areDevicesIdentical(newDevice, camera)) {
						newDevice.ipv4Address = camera.ipv4Address;
						newDevice.ipv6Address = camera.ipv6Address;
						newDevice.macAddress = camera.macAddress;
						newDevice.inetAddress = camera.inetAddress;
						newDevice.resolved = true;
					}
				}
				devices.add(newDevice);
			}
		}
	}

	/**
	 * Reads the info of each device's entry in the manager's discovery result and skips devices
	 * with no entry; it returns at once when there is no result.
	 */
	public final void refreshDeviceInfo(List<CameraDevice> devices) {
		if (((IotShadowManager) getHost()).discoveryResult == null) return;
		for (CameraDevice d : devices) {
			if (((IotShadowManager) getHost()).discoveryResult.get(d.shadowKeyText) == null) {
				continue;
			}
			((IotShadowManager) getHost()).discoveryResult.get(d.shadowKeyText).getInfo();
		}
	}

	/**
	 * Links each camera to its shadow device first, then writes the camera back into the shadow.
	 */
	public final void updateDevices(List<CameraDevice> devices) {
		for (CameraDevice camera : devices) {
			camera.shadowDevice = ((IotShadowManager) getHost()).getShadow().findDevice(camera);
			((IotShadowManager) getHost()).getShadow().updateDevice(camera);
		}
	}

	public abstract void onDiscovered();

	@Override public void onDeviceRemoved(CameraDevice device) {
	}

	public abstract void onDiscoverFailed();
}
