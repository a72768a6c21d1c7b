/*
 * Keeps an MQTT connection to AWS IoT for one thing and a local copy of that thing's device
 * shadow. connect builds a client from the link's session credentials and replaces any earlier
 * client; when that client reports Connected, the thing's shadow topics are subscribed and
 * listeners are told. onMessageArrived moves each message onto a dedicated handler thread, passes
 * it to listeners, applies get and accepted-update documents to the shadow, and then records any
 * new discovery file name. publishUpdate sends JSON to the thing's update topic. Message handling
 * and per-device notifications all run one at a time on that handler thread.
 */
package shadow;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import timing.TimedAction;

import app.device.control.EventRelay;
import app.device.control.RunnableTask;

import app.connection.ConnectionListener;
import callbacks.ResultCallback;
import connection.ConnectionManager;

import store.ShadowSource;
import store.ShadowStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class IotShadowManager<M extends AwsIotShadow> implements ConnectionManager, AWSIotMqttClientStatusCallback, AWSIotMqttNewMessageCallback {
	public final ShadowSource<M> shadowSource;
	public final Set<ConnectionListener> listeners;
	public final HandlerThread handlerThread;
	public final Handler handler;
	/**
	 * Read by DiscoveryController.refreshDeviceInfo, where null means there is no result.
	 */
	public DiscoveryResult discoveryResult;

	public CaLink caLink;

	/**
	 * Key of the device with a pending disable_encryption or disable_hikconnect action; updates
	 * carrying that action, and the update that clears it, are not applied to the shadow.
	 */
	public String pendingDeviceName;
	public AWSIotMqttClientStatusCallback connectionListener;
	/**
	 * Set once the client reports Connected; connect returns false without acting while it is
	 * true.
	 */
	public volatile boolean connected;

	public final Semaphore connectSemaphore;
	public AWSIotMqttManager mqttClient;

	public IotShadowManager(ShadowSource<M> shadowSource) {
		String tag = IotShadowManager.class.getSimpleName();
		this.shadowSource = shadowSource;
		listeners = new HashSet<ConnectionListener>();
		handlerThread = new HandlerThread(tag);
		handlerThread.start();
		// The handler runs on its own started thread, so message parsing and listener calls stay
		// off the MQTT callback thread and run in order.
		handler = new Handler(handlerThread.getLooper());
		connectSemaphore = new Semaphore(0);
	}

	@Override public void onStatusChanged(AWSIotMqttClientStatus connectionStatus, Throwable exception) {
		if (exception == null) Objects.toString(connectionStatus);

		if (connectionStatus == AWSIotMqttClientStatus.Connected) {
			connected = true;
			String thingName = caLink.getThingName();
			ArrayList<String> topics = new ArrayList<>();
			// For thing cam1, this gives $aws/things/cam1/shadow/get.
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get/accepted"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/get/rejected"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/documents"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/accepted"));
			topics.add(ShadowMessages.topicFor(thingName, "/shadow/update/rejected"));

			// Subscribe to the thing's shadow topics
			for (String topic : topics) {
				// Passing this as the callback routes every message on these topics to
				// onMessageArrived.
				mqttClient.subscribeToTopic(topic, AWSIotMqttQos.QOS1, this);
			}
			scheduleNotify();
			for (ConnectionListener listener : listeners) {
				listener.onConnected();
			}
		};
		// The outside status listener hears every status, including Connected after the
		// subscriptions above.
		AWSIotMqttClientStatusCallback listener = connectionListener;
		if (listener != null) listener.onStatusChanged(connectionStatus, exception);
	}

	public boolean connect(CaLink caLink) {
		// Returns false with nothing changed when already connected or when the link or its
		// credentials are missing; true means an attempt started, not that it succeeded.
		if (connected) return false;
		if (caLink       == null) return false;
		if (caLink.getIotCredentials() == null) return false;
		this.caLink = caLink;

		// setup new mqtt client
		BasicSessionCredentials awsCredentials = new BasicSessionCredentials(caLink.getIotCredentials().getAccessKeyId(),
				caLink.getIotCredentials().getSecretAccessKey(), caLink.getIotCredentials()
				.getSessionToken());
		AWSIotMqttManager previousClient = mqttClient;
		// A random client id per connect means the new client never shares an id with the one
		// being replaced.
		final AWSIotMqttManager client = new AWSIotMqttManager(UUID.randomUUID().toString(), this.caLink
				.getEndpointAddress());
		// The field is set before the old client disconnects and the new one connects, so the
		// status filter below already sees the new client.
		mqttClient = client;
		if (previousClient != null) {
			try {
				previousClient.disconnect();
			} catch (AmazonClientException ex) {
				ex.toString();
			}
		}
		client.setKeepAlive(10);
		// Only the current client's status is handled, so a replaced client's ConnectionLost is ignored.
		client.connect(new StaticCredentialsProvider(awsCredentials), new AWSIotMqttClientStatusCallback() {
			@Override public void onStatusChanged(AWSIotMqttClientStatus status, Throwable exception) {
				if (client == mqttClient) IotShadowManager.this.onStatusChanged(status, exception);
			}
		});
		// A new connection starts with no device marked pending.
		pendingDeviceName = "";
		return true;
	}

	public M getShadow() { return (M) ((ShadowStore) shadowSource).shadow; }

	public void scheduleNotify() {
		handler.post( new TimedAction(this, 9) );
	}

	public final void handleReportedDevices(JSONObject message) {
		boolean disabledCheck = false;
		// Assumes state and reported exist, which onMessageArrived checks before calling.
		JSONObject devices = message.optJSONObject("state").optJSONObject("reported").optJSONObject("devices");
		if (devices == null) return;
		Iterator<String> deviceKeys = devices.keys();
		while (deviceKeys.hasNext()) {
			String key = deviceKeys.next();
			JSONObject d = devices.optJSONObject(key);
			disabledCheck = false;
			JSONObject actions = d.optJSONObject("actions");
			if (actions != null) {
				Iterator<String> actionKeys = actions.keys();
				while (actionKeys.hasNext()) {
					String actionKey = actionKeys.next();
					if (actionKey.contentEquals("disable_encryption") ||
							actionKey.contentEquals("disable_hikconnect")) {
						String actionValue = actions.optString(actionKey);
						// optString returns the text null for a JSON null, so both forms mean the
						// action was cleared.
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
			// Devices that did not touch a disable action are parsed with Gson and stored;
			// listeners hear of them in a posted task, after this message finishes.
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

		// optString returns an empty string when discoveryData is absent, so messages without a
		// file name change nothing.
		if (discoveryData == null || discoveryData.isEmpty()) return;
		getShadow().setDiscoveryData(discoveryData);
		// The bucket may be empty, in which case DiscoveryController falls back to its fixed
		// bucket.
		getShadow().setBucketUrl(bucket);

		handler.post( new RunnableTask(this, 10) );
	}

	/**
	 * Publishes at QoS 1; it does nothing when no client exists yet, and a client error is
	 * swallowed.
	 */
	public void publishUpdate(String payload, ResultCallback successCallback) {
		try {
			// The local copy keeps one client for the whole call even if connect swaps the field.
			AWSIotMqttManager client = mqttClient;
			if (client == null) return;
			client.publishString(payload,
					ShadowMessages.topicFor(caLink.getThingName(), "/shadow/update"),
					AWSIotMqttQos.QOS1, new EventRelay(successCallback,17), new Object());
		} catch (AmazonClientException ex) {
			ex.toString();
		}
	}

	/**
	 * Hands every message to the listeners, on the handler thread. A whole document (a get answer,
	 * or the first accepted update) replaces the shadow's state and every device in it is passed
	 * to the listeners; later accepted updates are applied device by device, and a device set to
	 * null is removed.
	 */
	@Override public void onMessageArrived(final String topic, byte[] data) {
		// Payload bytes are decoded as UTF-8.
		final String message = new String(data, java.nio.charset.StandardCharsets.UTF_8);
		handler.post(new Runnable() {
			@Override public void run() {
				// Listeners get every message as raw text, on any topic, before the shadow is
				// touched.
				for (ConnectionListener listener : listeners) {
					listener.onMessage(topic, message);
				}
				boolean got = topic.endsWith("/shadow/get/accepted");
				// Only get and update accepted documents change the shadow.
				if (!got && !topic.endsWith("/shadow/update/accepted")) return;
				try {
					JSONObject json = new JSONObject(message);
					JSONObject state = json.optJSONObject("state");
					// Documents without state.reported are ignored.
					if (state == null || state.optJSONObject("reported") == null) return;
					if (got || getShadow().getState() == null) {
						AwsIotShadow document = new Gson().fromJson(message, AwsIotShadow.class);
						getShadow().setState(document.getState());
						for (java.util.Map.Entry<String, AwsIotShadow.Device> entry : getShadow().getDeviceMap().entrySet()) {
							// Posted, so listeners hear each device after this message is fully
							// applied.
							handler.post(new NotifyDeviceListenersTask(IotShadowManager.this, entry.getKey(), entry.getValue()));
						}
					} else {
						// A JSON null for a device reports its removal.
						JSONObject devices = state.getJSONObject("reported").optJSONObject("devices");
						if (devices != null) {
							for (Iterator<String> keys = devices.keys(); keys.hasNext(); ) {
								String key = keys.next();
								if (devices.isNull(key)) {
									// Into a new map: the installer may be going through this one on its own thread.
									HashMap<String, AwsIotShadow.Device> left = new HashMap<>(getShadow().getDeviceMap());
									left.remove(key);
									getShadow().getState().getReported().setDevices(left);
									// Dropping the key keeps handleReportedDevices from parsing
									// it; for devices {"cam2":null,"cam1":{...}}, cam2 is removed
									// and only cam1 is applied.
									keys.remove();
								}
							}
						}
						handleReportedDevices(json);
					}
					// Runs for whole documents and for incremental updates alike.
					handleDiscoveryUpdate(json);
				} catch (JSONException ex) {
					// A malformed message leaves the shadow unchanged.
					ex.toString();
				}
			}
		});
	}
}
