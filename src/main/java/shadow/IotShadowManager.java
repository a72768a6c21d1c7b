package shadow;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;

import d.s_2;

import tasks.TimedAction;

import app.device.control.EventRelay;
import app.device.control.RunnableTask;

import iot.ConnectionManager;
import iot.DeviceListener;
import iot.ResultCallback;

import store.ShadowSource;
import store.ShadowStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import md.f_2;
import md.k_2;

import org.json.JSONObject;

import z0.e_2;
import z0.g_2;
import z0.i_2;

/**
 * Owns the MQTT connection for one thing's shadow. Subscribes to its shadow topics, applies
 * reported device and discovery updates to the store, and posts listener notifications to a
 * dedicated handler thread.
 */
public class IotShadowManager<M extends AwsIotShadow> implements ConnectionManager, z0.a_2, g_2 {
	public final ShadowSource<M> shadowSource;
	public final Set<DeviceListener> listeners;
	public final HandlerThread handlerThread;
	public final Handler handler;
	public DiscoveryResult discoveryResult;

	public CaLink caLink;

	public String pendingDeviceName;
	public z0.a_2 connectionListener;
	public volatile boolean connected;

	public final Semaphore connectSemaphore;
	public e_2 mqttClient;

	public IotShadowManager(ShadowSource<M> shadowSource) {
		String tag = IotShadowManager.class.getSimpleName();
		this.shadowSource = shadowSource;
		listeners = new HashSet<DeviceListener>();
		// Started here, so tasks posted to handler run in posting order on this single thread.
		handlerThread = new HandlerThread(tag);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		connectSemaphore = new Semaphore(0);
	}

	/**
	 * Every status, including failures, is forwarded to connectionListener after this class's own
	 * handling.
	 */
	@Override public void G(a_3 connectionStatus, Throwable exception) {
		if (exception == null) Objects.toString(connectionStatus);

		// Only Connected triggers subscriptions. connected is only ever set to true in this class.
		if (connectionStatus == a_3.Connected) {
			connected = true;
			String thingName = caLink.getThingName();
			ArrayList<String> topics = new ArrayList<>();
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get/accepted"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get/rejected"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/documents"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/accepted"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/rejected"));

			// Subscribe to the thing's shadow topics
			for (String topic : topics) {
				e_2 client = mqttClient;
				// Topics built by topicFor always contain the "$aws/things/" prefix, so this guard
				// is for direct callers.
				if (topic == null || topic.isEmpty()) {
					throw new IllegalArgumentException("topic is null or empty");
				}
				f_2 asyncClient = client.a;
				if (asyncClient != null) {
					try {
						int qos = androidx.recyclerview.widget.b_2.a(1);
						asyncClient.f(new String[]{topic}, new int[]{qos}, null, null);
					} catch (k_2 ex) {
						throw new w0.a_2("Client error when subscribing.", ex);
					}
					// Recorded in client.g only after the subscribe call returned without an
					// exception.
					i_2 subscription = new i_2(topic, 1, this);
					client.g.put(topic, subscription);
				}
			}
			scheduleNotify();
			for (DeviceListener listener : listeners) {
				listener.onConnected();
			}
		};
		z0.a_2 listener = connectionListener;
		if (listener != null) listener.G(connectionStatus, exception);
	}

	public boolean connect(CaLink caLink) {
		// Returns false without side effects when already connected or when credentials are
		// missing.
		if (connected) return false;
		if (caLink       == null) return false;
		if (caLink.getIotCredentials() == null) return false;
		this.caLink = caLink;

		// setup new mqtt client
		x0.d_2 awsCredentials = new x0.d_2(caLink.getIotCredentials().getAccessKeyId(),
				caLink.getIotCredentials().getSecretAccessKey(), caLink.getIotCredentials()
				.getSessionToken());
		// A fresh random client id is used on every connect.
		e_2 client = new e_2(UUID.randomUUID().toString(), this.caLink
				.getEndpointAddress());
		mqttClient = client;
		client.i = 10;
		client.w = new s_2(awsCredentials);
		client.f = this;
		if (client.z != 3) {
			client.l(null);
		} else {
			new Thread(new z0.b_2(client), "Mqtt Connect Thread").start();
		}
		pendingDeviceName = "";
		return true;
	}

	public M getShadow() { return (M) ((ShadowStore) shadowSource).shadow; }

	public void scheduleNotify() {
		handler.post( new TimedAction(this, 9) );
	}

	/**
	 * Applies each reported device to the shadow and notifies listeners. A device whose update
	 * carries a disable_encryption or disable_hikconnect action is skipped. A non-null action
	 * value makes it the pending device, and a null value for the pending device clears it.
	 */
	public final void handleReportedDevices(JSONObject message) {
		boolean disabledCheck = false;
		// The message must contain state.reported, because optJSONObject returns null and the
		// chain would throw. Only a missing devices object is tolerated.
		JSONObject devices = message.optJSONObject("state").optJSONObject("reported").optJSONObject("devices");
		if (devices == null) return;
		Iterator<String> deviceKeys = devices.keys();
		while (deviceKeys.hasNext()) {
			String key = deviceKeys.next();
			JSONObject d = devices.optJSONObject(key);
			// Reset per device, so one skip does not carry over to the next key.
			disabledCheck = false;
			JSONObject actions = d.optJSONObject("actions");
			if (actions != null) {
				Iterator<String> actionKeys = actions.keys();
				while (actionKeys.hasNext()) {
					String actionKey = actionKeys.next();
					if (actionKey.contentEquals("disable_encryption") ||
							actionKey.contentEquals("disable_hikconnect")) {
						String actionValue = actions.optString(actionKey);
						// org.json's optString yields "null" for a JSON null value.
						if (actionValue == null || actionValue.contentEquals("null")) {
							if (key.contentEquals(pendingDeviceName)) {
								pendingDeviceName = "";
								disabledCheck = true;
							}
						} else {
							pendingDeviceName = key;
							disabledCheck = true;
						}
					}
				}
			}
			if (!disabledCheck) {
				String deviceJson = d.toString();
				Gson gson = new Gson();
				AwsIotShadow.Device device = gson.fromJson(deviceJson,
						AwsIotShadow.Device.class);
				getShadow().updateDeviceShadow(key, device);
				handler.post( new NotifyDeviceListenersTask(this,key,device) );
			}
		}
	}

	public final void handleDiscoveryUpdate(JSONObject message) {
		JSONObject previous = message.optJSONObject("previous");
		// Ignore updates that carry a previous state
		if (previous != null) return;
		String discoveryData = message.optJSONObject("state").optJSONObject("reported")
				.optString("discoveryData");
		String bucket = message.optJSONObject("state").optJSONObject("reported")
				.optString("bucket");

		// optString gives "" for a missing key, so such messages stop here. An empty bucket is
		// stored as-is and later falls back to the fixed host.
		if (discoveryData == null || discoveryData.isEmpty()) return;
		getShadow().setDiscoveryData(discoveryData);
		getShadow().setBucketUrl(bucket);

		handler.post( new RunnableTask(this, 10) );
	}

	/**
	 * Silently does nothing before connect has created a client. Client exceptions are swallowed,
	 * so callers learn of success only through successCallback.
	 */
	public void publishUpdate(String payload, ResultCallback successCallback) {
		try {
			e_2 client = mqttClient;
			if (client == null) return;
			client.h(payload,
					ShadowMessages.topicFor(caLink.getThingName(), "/shadow/update"),
					1, new EventRelay(successCallback,17), new Object());
		} catch (w0.a_2 ex) {
			ex.toString();
		}
	}
}
