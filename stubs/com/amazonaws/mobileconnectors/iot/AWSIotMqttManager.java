// Stand-in for the AWS IoT SDK for Android (com.amazonaws:aws-android-sdk-iot): no cloud is reached.
// Every manager in the process talks to one in-memory broker that keeps a reported shadow
// document per thing and answers the shadow topics ($aws/things/NAME/shadow/get and
// /shadow/update) as the service does. Messages are delivered on one broker thread.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSIotMqttManager {

    private static final String THINGS = "$aws/things/";
    private static final Map<String, JSONObject> REPORTED = new ConcurrentHashMap<>();
    private static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<>();
    private static final List<AWSIotMqttManager> CLIENTS = new CopyOnWriteArrayList<>();
    private static final ExecutorService BROKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "iot-broker");
        thread.setDaemon(true);
        return thread;
    });

    private final String clientId;
    private final String endpoint;
    private final Map<String, AWSIotMqttNewMessageCallback> subscriptions = new ConcurrentHashMap<>();
    private volatile AWSIotMqttClientStatusCallback statusCallback;
    private volatile boolean connected;
    private int keepAlive = 300;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void connect(AWSCredentialsProvider credentialsProvider, final AWSIotMqttClientStatusCallback callback) {
        statusCallback = callback;
        connected = true;
        CLIENTS.add(this);
        BROKER.execute(() -> {
            callback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
            callback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
        });
    }

    public boolean disconnect() {
        connected = false;
        CLIENTS.remove(this);
        subscriptions.clear();
        final AWSIotMqttClientStatusCallback callback = statusCallback;
        if (callback != null) {
            BROKER.execute(() -> callback.onStatusChanged(
                    AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, null));
        }
        return true;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        if (!connected) {
            throw new AmazonClientException("Client is disconnected or not yet connected.");
        }
        subscriptions.put(topic, callback);
    }

    public void unsubscribeTopic(String topic) {
        subscriptions.remove(topic);
    }

    public void publishString(final String str, final String topic, AWSIotMqttQos qos,
                              final AWSIotMqttMessageDeliveryCallback callback, final Object userData) {
        if (!connected) {
            throw new AmazonClientException("Client is disconnected or not yet connected.");
        }
        BROKER.execute(() -> {
            deliver(topic, str);
            int shadow = topic.indexOf("/shadow/");
            if (topic.startsWith(THINGS) && shadow > THINGS.length()) {
                String thing = topic.substring(THINGS.length(), shadow);
                String operation = topic.substring(shadow);
                if (operation.equals("/shadow/update")) {
                    update(thing, str);
                } else if (operation.equals("/shadow/get")) {
                    deliver(THINGS + thing + "/shadow/get/accepted", document(thing).toString());
                }
            }
            if (callback != null) {
                callback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData);
            }
        });
    }

    private static void deliver(String topic, String message) {
        byte[] data = message.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (AWSIotMqttManager client : CLIENTS) {
            AWSIotMqttNewMessageCallback callback = client.subscriptions.get(topic);
            if (callback != null) {
                callback.onMessageArrived(topic, data);
            }
        }
    }

    private static JSONObject document(String thing) {
        JSONObject document = new JSONObject();
        try {
            JSONObject state = new JSONObject();
            state.put("reported", new JSONObject(reported(thing).toString()));
            document.put("state", state);
            document.put("version", VERSIONS.getOrDefault(thing, 0));
            document.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return document;
    }

    private static JSONObject reported(String thing) {
        return REPORTED.computeIfAbsent(thing, key -> new JSONObject());
    }

    /** Merges state.reported of the update into the thing's document; a JSON null removes a key. */
    private static void update(String thing, String payload) {
        String base = THINGS + thing + "/shadow/update";
        try {
            JSONObject request = new JSONObject(payload);
            JSONObject state = request.getJSONObject("state");
            JSONObject previous = document(thing);
            JSONObject changes = state.optJSONObject("reported");
            if (changes != null) {
                merge(reported(thing), changes);
            }
            VERSIONS.merge(thing, 1, Integer::sum);
            JSONObject accepted = new JSONObject();
            accepted.put("state", state);
            accepted.put("version", VERSIONS.get(thing));
            accepted.put("timestamp", System.currentTimeMillis() / 1000);
            deliver(base + "/accepted", accepted.toString());
            JSONObject documents = new JSONObject();
            documents.put("previous", previous);
            documents.put("current", document(thing));
            deliver(base + "/documents", documents.toString());
        } catch (JSONException e) {
            deliver(base + "/rejected", "{\"code\":400,\"message\":\"Payload contains invalid json\"}");
        }
    }

    private static void merge(JSONObject target, JSONObject changes) throws JSONException {
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = changes.get(key);
            if (value == JSONObject.NULL) {
                target.remove(key);
            } else if (value instanceof JSONObject && target.optJSONObject(key) != null) {
                merge(target.getJSONObject(key), (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }
}
