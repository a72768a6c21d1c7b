/*
 * Stand-in for a cloud adapter: the box on a customer's network that finds the cameras and recorders there, logs
 * in to them and reports them. Like the real one it talks to the app only through its AWS IoT shadow (the AWS IoT
 * stand-in's in-memory broker, com.amazonaws.mobileconnectors.iot): it answers the actions that the app writes
 * there (hello, discover, authenticate, install, uninstall) from its own state, the devices on its network that a
 * test sets, and keeps the logins it is sent and the channels that it is to stream. The cloud stand-in (CloudServer)
 * knows it by its cloud ID, hands the app its thing name and secret key when the adapter is linked, and serves the
 * discovery files that it writes.
 */
package cloud.standin;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAdapter {

    /** The bucket that the adapter writes its discovery files to (a host of stubs/hosts, and a path). */
    public static final String BUCKET = "s3-us-west-2.amazonaws.com/example-bucket";

    /** A camera or recorder on the adapter's network, found at its IP address. */
    public static class Device {
        public final String ip;
        public String name;
        /** How the adapter finds it: "hikvision" (SADP), "onvif", "dahua", "vivotek" or "arp". */
        public String source = "hikvision";
        public String manufacturer = "hikvision";
        public String model = "";
        public String serial = "";
        public String mac = "";
        /** "IPC" for a camera, "NVR" or "DVR" for a recorder. */
        public String deviceType = "IPC";
        public int channels = 1;
        /** The device's own login. */
        public String username = "admin";
        public String password = "";
        /** The login that the adapter holds for the device: the last one it was sent, or none. */
        public String heldUsername;
        public String heldPassword;
        /** The cloud device ("uid.deviceid") that each channel streams to, by channel, as the app's install selected it. */
        public final Map<String, String> streams = new LinkedHashMap<>();

        public Device(String ip) {
            this.ip = ip;
        }
    }

    public final String cloudId;
    public final String thingName;
    public final String secretKey = UUID.randomUUID().toString();
    /** What the cloud answers as its platform: the adapter's operating system. */
    public String platform = "linux";
    /** The most cameras that the adapter takes. */
    public int limit = 16;
    /** How long a message takes from the app to the adapter and back. */
    public long roundTripMillis = 300;
    /** How long the adapter takes to test the devices that it found before it reports them, from when its file is read. */
    public long testMillis = 1500;
    /** Whether it reports each login that it was sent as under way (no outcome yet), and its outcome testMillis later. */
    public boolean reportsLoginUnderWay;
    /** The devices on the adapter's network, by IP address. */
    public final Map<String, Device> network = new LinkedHashMap<>();
    private final Map<String, JSONObject> discoveryFiles = new LinkedHashMap<>();
    /** The reports of the devices found, by the discovery file whose first read starts their tests. */
    private final Map<String, Runnable> pendingReports = new HashMap<>();
    /** Where the adapter does its work: answers, and tests of the devices it found. */
    private final ScheduledExecutorService work = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloud-adapter");
        thread.setDaemon(true);
        return thread;
    });
    private AWSIotMqttManager mqtt;

    public CloudAdapter(String cloudId) {
        this.cloudId = cloudId;
        // Each adapter has a thing of its own: the broker keeps shadows for the whole JVM.
        this.thingName = "adaptr-" + cloudId + "-" + UUID.randomUUID();
    }

    public synchronized Device add(String ip) {
        Device device = new Device(ip);
        network.put(ip, device);
        return device;
    }

    /** Connects to the shadow broker and starts answering the app's actions. */
    public CloudAdapter start() {
        mqtt = new AWSIotMqttManager(thingName, "iot.vendor.example");
        mqtt.connect(new StaticCredentialsProvider(new BasicSessionCredentials(thingName, secretKey, "")), (status, error) -> {
        });
        // What the app writes reaches the adapter, and its answer the app, over the internet: a round trip later.
        mqtt.subscribeToTopic(topic("/accepted"), AWSIotMqttQos.QOS1, (topic, data) -> work.schedule(() -> {
            answer(new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("state").optJSONObject("reported"));
            return null;
        }, roundTripMillis, TimeUnit.MILLISECONDS));
        return this;
    }

    public void stop() {
        work.shutdownNow();
        mqtt.disconnect();
    }

    /** A discovery file that the adapter wrote, by its name in the bucket; null when there is none. */
    public synchronized JSONObject discoveryFile(String name) {
        Runnable report = pendingReports.remove(name);
        if (report != null) {
            work.schedule(report, testMillis, TimeUnit.MILLISECONDS);
        }
        return discoveryFiles.get(name);
    }

    private String topic(String suffix) {
        return "$aws/things/" + thingName + "/shadow/update" + suffix;
    }

    /** Answers the actions set in an accepted update; an action that it answered is set to null. */
    private synchronized void answer(JSONObject reported) throws JSONException, GeneralSecurityException {
        JSONObject actions = reported == null ? null : reported.optJSONObject("actions");
        if (actions != null && actions.optBoolean("hello")) {
            publish(new JSONObject().put("actions", new JSONObject().put("hello", JSONObject.NULL)));
        }
        if (actions != null && actions.optBoolean("discover")) {
            discover();
        }
        if (actions != null && actions.optBoolean("uninstall")) {
            for (Device device : network.values()) {
                device.heldUsername = null;
                device.heldPassword = null;
                device.streams.clear();
            }
            publish(new JSONObject().put("actions", new JSONObject().put("uninstall", JSONObject.NULL)));
        }
        JSONObject devices = reported == null ? null : reported.optJSONObject("devices");
        for (Iterator<String> keys = devices == null ? null : devices.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            JSONObject sent = devices.optJSONObject(key);
            JSONObject deviceActions = sent == null ? null : sent.optJSONObject("actions");
            if (deviceActions != null && deviceActions.optBoolean("authenticate")) {
                authenticate(key, sent);
            }
            if (sent != null && sent.optJSONObject("channels") != null) {
                select(network.get(key), sent.getJSONObject("channels"));
            }
            if (deviceActions != null && deviceActions.optBoolean("install")) {
                publish(new JSONObject().put("devices", new JSONObject().put(key, new JSONObject()
                        .put("actions", new JSONObject().put("install", JSONObject.NULL)))));
            }
        }
    }

    /**
     * Writes what it finds to a new discovery file and reports the file, then, once it has tested them, reports
     * each device under its IP address.
     */
    private void discover() throws JSONException {
        JSONObject file = new JSONObject();
        for (Device device : network.values()) {
            file.put(device.ip, new JSONObject()
                    .put("info", info(device))
                    .put("service", new JSONObject().put("name", device.name).put("hostname", device.ip).put("ip", device.ip)
                            .put("port", 80).put("macAddress", device.mac).put("online", true).put("source", device.source)));
        }
        String name = thingName + "/" + (discoveryFiles.size() + 1) + ".json";
        discoveryFiles.put(name, file);
        publish(new JSONObject().put("actions", new JSONObject().put("discover", JSONObject.NULL))
                .put("discoveryData", name).put("bucket", BUCKET));
        pendingReports.put(name, () -> {
            synchronized (CloudAdapter.this) {
                try {
                    JSONObject devices = new JSONObject();
                    for (Device device : network.values()) {
                        devices.put(device.ip, report(device, device.heldPassword != null));
                    }
                    publish(new JSONObject().put("devices", devices));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Logs in to the device at the key's address with the login sent, keeps that login and reports the outcome. */
    private void authenticate(String key, JSONObject sent) throws JSONException, GeneralSecurityException {
        JSONObject login = sent.optJSONObject("credentials");
        Device device = network.get(key);
        JSONObject report;
        if (device == null) {
            report = new JSONObject().put("authentication", new JSONObject().put("authenticated", false).put("tested", true)
                    .put("timeTested", now()).put("reason", "timeout"));
        } else {
            if (login != null) {
                device.heldUsername = login.optString("username");
                device.heldPassword = decrypt(login.optString("password"));
            }
            report = report(device, true);
        }
        report.put("actions", new JSONObject().put("authenticate", JSONObject.NULL));
        JSONObject outcome = new JSONObject().put("devices", new JSONObject().put(key, report));
        if (reportsLoginUnderWay && device != null) {
            JSONObject underWay = report(device, false);
            underWay.getJSONObject("authentication").put("needsActivation", false).remove("authenticated");
            publish(new JSONObject().put("devices", new JSONObject().put(key, underWay)));
            work.schedule(() -> {
                publish(outcome);
                return null;
            }, testMillis, TimeUnit.MILLISECONDS);
        } else {
            publish(outcome);
        }
    }

    /**
     * Streams each channel that the app selects, with the cloud device that it names, of a device that it has logged in
     * to, and stops each that it deselects.
     */
    private void select(Device device, JSONObject channels) throws JSONException {
        for (Iterator<String> keys = channels.keys(); device != null && keys.hasNext(); ) {
            String channel = keys.next();
            JSONObject sent = channels.getJSONObject(channel);
            if (sent.optBoolean("selected") && loggedIn(device)) {
                device.streams.put(channel, sent.getString("userId") + "." + sent.getString("deviceId"));
            } else if (sent.has("selected")) {
                device.streams.remove(channel);
            }
        }
    }

    private static boolean loggedIn(Device device) {
        return device.username.equals(device.heldUsername) && device.password.equals(device.heldPassword);
    }

    /** The device as the adapter reports it, logged in to with the login that it holds (when tested): its channels are active then. */
    private JSONObject report(Device device, boolean tested) throws JSONException {
        boolean authenticated = loggedIn(device);
        JSONObject channels = new JSONObject();
        for (int i = 1; i <= device.channels; i++) {
            channels.put(Integer.toString(i), new JSONObject().put("id", Integer.toString(i)).put("active", authenticated));
        }
        return new JSONObject()
                .put("type", type(device))
                .put("info", info(device))
                .put("reachability", new JSONObject().put("ip", device.ip).put("reachable", true).put("tested", true)
                        .put("timeTested", now()))
                .put("authentication", new JSONObject().put("authenticated", authenticated).put("tested", tested)
                        .put("timeTested", now()))
                .put("channels", channels);
    }

    /** The kind of device that the adapter talks to, as the app names it in the shadow: by how the adapter found it. */
    private static String type(Device device) {
        return "onvif".equals(device.source) || "dahua".equals(device.source) || "vivotek".equals(device.source)
                ? device.source : "hikvision-xvr";
    }

    private static JSONObject info(Device device) throws JSONException {
        return new JSONObject().put("deviceType", device.deviceType).put("manufacturer", device.manufacturer)
                .put("model", device.model).put("serial", device.serial);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void publish(JSONObject reported) throws JSONException {
        mqtt.publishString(new JSONObject().put("state", new JSONObject().put("reported", reported)).toString(),
                topic(""), AWSIotMqttQos.QOS1, null, null);
    }

    /**
     * A password as the app sends it: AES-256-CBC under the secret key, in OpenSSL's salted form ("Salted__", the
     * salt, the cipher text) with the key and IV made from the secret key as OpenSSL's EVP_BytesToKey does with MD5.
     */
    private String decrypt(String sent) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(sent);
        byte[] salt = Arrays.copyOfRange(data, 8, 16);
        byte[] keyAndIv = new byte[0];
        byte[] block = new byte[0];
        while (keyAndIv.length < 48) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(block);
            md5.update(secretKey.getBytes(StandardCharsets.UTF_8));
            block = md5.digest(salt);
            keyAndIv = Arrays.copyOf(keyAndIv, keyAndIv.length + block.length);
            System.arraycopy(block, 0, keyAndIv, keyAndIv.length - block.length, block.length);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
