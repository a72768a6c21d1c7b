/*
 * Stand-in for the app's cloud service: the authenticator (the "authenticator" preference), the API and
 * payment servers that its login answer names, and the camera (logger) hosts that its device list names.
 * A plain JDK HTTP server on 127.0.0.1 (a free port) that keeps in memory what the app sends (accounts,
 * devices, settings, schedules, alert rules, events, clips) and answers from that. The device list names
 * the camera hosts without a scheme and the app puts "https://" before them, so the same answers are also
 * served over TLS on 127.0.0.1:443, with a certificate made for this run that start() makes this JVM's
 * HttpsURLConnection trust. The certificate names every host of stubs/hosts (the hosts file that the test
 * JVM resolves with), so the service's fixed https URLs (its CDNs, installer and web hosts) reach these
 * answers too. Billing answers that nothing is purchased and the account holds no licence.
 * It also plays the sign-in services' parts that the app reaches: Microsoft's authorize page and Facebook's graph /me.
 */
package cloud.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    /** The plan of every account: nothing is purchased. maxAge is in milliseconds. */
    public static final int FREE_MAX_DEVICES = 1;
    public static final long FREE_MAX_AGE = 24L * 60 * 60 * 1000;

    /** An account, its devices (cameras, and the phones that registered to view) and what its apps sent. */
    public static class Account {
        public final String uid;
        public final String email;
        public String password;
        public String alias;
        /** The login answer's "britetorAllowed": analytics and alert rules. Off until a test sets it. */
        public boolean analyticsAllowed;
        /** The login answer's "smartphoneCameraEnabled": the function menu offers the phone as a camera. On unless a test turns it off. */
        public boolean smartphoneCamera = true;
        /** The push token that the app registered last (/createandroid). */
        public String pushRegistration;
        public final Map<String, Camera> devices = new LinkedHashMap<>();
        public final JSONArray groups = new JSONArray();
        /** The metadata that the app posted to /add: its events, a phone camera's motion and sound levels, its settings. */
        public final List<JSONObject> metadata = new ArrayList<>();
        public int nextHost = 1;
        /** The upload bucket's signature that the login answer's apps3access gives this account. */
        public String s3Signature;
        /** The files posted to the upload bucket: their "key" and "size" in bytes. */
        public final List<JSONObject> uploads = new ArrayList<>();
        /** The login answer's "managementType" and "installerid": "i" and an id for an installer; empty until a test sets them. */
        public String managementType = "";
        public String installerId = "";
        /** An installer's subscribers, as /users lists them. */
        public final List<Account> subscribers = new ArrayList<>();
        /** An installer's details as /installer answers them (name, phone, company, info, logo, colour, secondaryColour, launchLogo). */
        public final JSONObject installer = new JSONObject();
        /** The Facebook user id that the account signs in with, or null. */
        public String facebookId;
        /** The device group that the app put last (/deviceGroup): its "bssidhash" and "models". */
        public JSONObject deviceGroup;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.alias = email;
        }

        public Camera findByPhoneId(String phoneId) {
            for (Camera device : devices.values()) {
                if (phoneId != null && phoneId.equals(device.phoneId)) {
                    return device;
                }
            }
            return null;
        }
    }

    /** A device of an account, "uidd" = "<account uid>.<host>". */
    public static class Camera {
        public final Account account;
        public final String uidd;
        public final String host;
        public String phoneId;
        public String name;
        public String streamName;
        public String deviceType = "ipcam";
        public String model = "";
        public String cloudId;
        /** The ONVIF camera's uuid, as the adapter knows it: "" for others. */
        public String onvifUuid = "";
        public String appVersion = "6.0.0";
        /** Listed in /devices: cameras are; a phone that registered to view is not. */
        public boolean listed;
        public String status = "LIVE";
        /** The camera's live mode as its status names it: "normal" (live video), "video_only", "stills", "audio_stills". */
        public String stillMode = "normal";
        public String power = "mains";
        public boolean live;
        /** The settings the camera holds: /getsettings answers them and /add merges into them. */
        public final JSONObject settings = new JSONObject();
        public final JSONObject cameraSettings = new JSONObject();
        public final JSONObject viewerSettings = new JSONObject();
        public JSONArray tags = new JSONArray();
        /** The account's rights on the camera as /devices lists them: "v" views, "a" administers, "r" hides. */
        public JSONArray permissions = new JSONArray().put("v");
        /** null when the camera has no HDMI output, else 0 or 1. */
        public Integer hdmiEnabled;
        public String recordingMode = "rom";
        public boolean mainstreamLive;
        public boolean analyticsEnabled;
        public boolean cloudRecording;
        public int nvrMode;
        public JSONObject scheduleOverride;
        public final List<JSONObject> schedules = new ArrayList<>();
        public final List<JSONObject> rules = new ArrayList<>();
        public final List<JSONObject> alerts = new ArrayList<>();
        public final List<JSONObject> clips = new ArrayList<>();
        /** The actions sent with /sendcameratask, in order. */
        public final List<String> tasks = new ArrayList<>();
        public String pushRegistration;
        /** The stream session that the phone camera started last (/session). */
        public long session;
        public byte[] thumbnail;
        /** The stills that the camera uploaded, by the time in seconds that each upload gave: /getstill names one. */
        public final Map<Long, byte[]> stills = new HashMap<>();
        public int thumbCount;
        /** How many times /getthumb served the thumbnail. */
        public int thumbsServed;
        public long stillTime;
        /** The talk-back audio files uploaded for the camera to play, in order. */
        public final List<byte[]> talkback = new ArrayList<>();

        Camera(Account account, String host) {
            this.account = account;
            this.host = host;
            this.uidd = account.uid + "." + host;
            this.streamName = "stream" + account.uid + "_" + host;
        }
    }

    /** A cloud adapter as the cloud knows it: the device, and the account that has it linked (null: none). */
    public static class Adapter {
        public final CloudAdapter device;
        public Account holder;

        Adapter(CloudAdapter device, Account holder) {
            this.device = device;
            this.holder = holder;
        }
    }

    /** An answer other than 200, with the text of its JSON "err" (null: no body). */
    static class Reply extends RuntimeException {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Request {
        /** When the request's headers had arrived. */
        final long started = System.nanoTime();
        final String method;
        final String[] path;
        final Map<String, List<String>> query;
        final byte[] raw;
        final String body;
        final Headers headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            List<String> parts = new ArrayList<>();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    parts.add(decode(part));
                }
            }
            path = parts.toArray(new String[0]);
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            body = new String(raw, StandardCharsets.UTF_8);
            headers = exchange.getRequestHeaders();
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String segment(int i) {
            return i < path.length ? path[i] : "";
        }

        JSONObject json() throws JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** The token from the Authorization header ("<Scheme>Token <token>"), x-token, the query or a JSON body. */
        String token() {
            String authorization = headers.getFirst("Authorization");
            if (authorization != null && !authorization.trim().isEmpty()) {
                String[] words = authorization.trim().split("\\s+");
                return words[words.length - 1];
            }
            if (headers.getFirst("x-token") != null) {
                return headers.getFirst("x-token");
            }
            if (param("token") != null) {
                return param("token");
            }
            if (body.trim().startsWith("{")) {
                try {
                    JSONObject json = json();
                    JSONObject data = json.optJSONObject("data");
                    return json.has("token") ? json.optString("token") : data != null ? data.optString("token", null) : null;
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }
    }

    private static final String S3_POLICY = Base64.getEncoder().encodeToString(
            "{\"conditions\": [{\"acl\": \"private\"}, [\"starts-with\", \"$key\", \"\"]]}".getBytes(StandardCharsets.UTF_8));
    private static SSLContext tls;

    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final JSONObject supportedCameras = new JSONObject();
    /** The files of each clip by its id, then by name ("thumb.jpg"), as the clip hosts serve them at /clips/<id>/<name>. */
    private final Map<String, Map<String, byte[]>> clipFiles = new HashMap<>();
    /** The files of each event (its alert), by name: "clip.mp4" (its video), "hdstill.jpg", "thumb.jpg". */
    private final Map<JSONObject, Map<String, byte[]>> eventFiles = new IdentityHashMap<>();
    /** The upgrades on offer ("/upgrades"), e.g. {"id": "1_30_Plan"}: "<cameras>_<days>_..." ids. */
    public final JSONArray upgrades = new JSONArray();
    /**
     * The cloud's verdict on each model it knows ("GET /deviceSupport"): entries that tests add, with the keys
     * the app reads ("hostname" or "iot_key", "name", "manufacturer", "model", "long_serial", "supported",
     * "supported_ca", "display", "display_ca", "friendly_model_name", "firmware_version", "warnings", ...).
     */
    public final JSONArray deviceSupport = new JSONArray();
    /** The cameras' app that a deviceSupport entry's "app_url" may name (/cameraapp), as a test sets it. */
    public byte[] cameraApp;
    /** The cloud adapters by cloud ID. */
    private final Map<String, Adapter> adapters = new LinkedHashMap<>();
    /** The recorders set up through launch1's /deviceBootstrap, by MAC: the account's uid, model, long_serial and payload. */
    public final Map<String, JSONObject> bootstraps = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Microsoft sign-ins that the authorize page granted, by their one-time code: the email, the PKCE challenge, the redirect. */
    private final Map<String, JSONObject> azureCodes = new HashMap<>();
    /** The email of each Microsoft identity by the id token that /sso/azure/end gave for it. */
    private final Map<String, String> azureIdentities = new HashMap<>();
    /** The accounts of the web logins that an SSO login gave, by their login token, as /login/refresh/ takes them back. */
    private final Map<String, Account> webLogins = new HashMap<>();
    /** The speed of the phone's uplink in bytes a second, as a test sets it: a request arrives once its body has crossed it. 0: loopback's own. */
    public volatile long uplinkBytesPerSecond;
    /** Until when (System.currentTimeMillis()) the upload bucket, once it has a post's body, answers a bare 503 and keeps nothing, as a test sets it. 0: it takes them. */
    public volatile long refuseUploadsUntilMillis;
    /** Facebook users ({"id", "name"}) by the access token that their sign-in gave, as the graph host's /me answers them. */
    private final Map<String, JSONObject> facebookUsers = new HashMap<>();
    private int nextUid = 1001;
    private int nextId = 1;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    /** Binds 127.0.0.1 on a free port (plain) and on 443 (TLS) and starts answering. */
    public CloudServer start() throws Exception {
        acceptPatch();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-standin");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        SSLContext context = tls();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // The realtime feed's client opens its TLS socket from the default context.
        SSLContext.setDefault(context);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        return this;
    }

    /** The authenticator, API and payment server address, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The camera (logger) host as the device list names it, without a scheme: the app reaches it over https (443). */
    public String loggerHost() {
        return "127.0.0.1";
    }

    /**
     * Android's HttpURLConnection sends PATCH; the JDK's, which Robolectric uses, refuses any method outside
     * its list. This adds PATCH to that list, as the phone has it (the test JVM opens java.net for it).
     */
    private static synchronized void acceptPatch() throws Exception {
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        List<String> known = new ArrayList<>(Arrays.asList((String[]) methods.get(null)));
        if (!known.contains("PATCH")) {
            known.add("PATCH");
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods), known.toArray(new String[0]));
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(Integer.toString(nextUid++), email, password);
        accountsByEmail.put(email, account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    public synchronized Account account(String email) {
        return accountsByEmail.get(email);
    }

    /** A Facebook user whose sign-in gave the access token; the graph host's /me answers for it. */
    public synchronized void addFacebookUser(String accessToken, String id, String name) throws JSONException {
        facebookUsers.put(accessToken, new JSONObject().put("id", id).put("name", name));
    }

    /** The account that signs in with the Facebook user id, or null. */
    public synchronized Account facebookAccount(String facebookId) {
        for (Account account : accountsByEmail.values()) {
            if (facebookId != null && facebookId.equals(account.facebookId)) return account;
        }
        return null;
    }

    /** A camera of the account, online, that the device list shows. */
    public synchronized Camera addCamera(Account account, String name) throws JSONException {
        Camera camera = newDevice(account, name, null);
        camera.listed = true;
        initialSettings(camera);
        return camera;
    }

    /** A camera of the account registered with the device id given as its phone id, as an IP camera is by its serial. */
    public synchronized Camera addCamera(Account account, String name, String deviceId) throws JSONException {
        Camera camera = newDevice(account, name, deviceId);
        camera.listed = true;
        initialSettings(camera);
        return camera;
    }

    /** A new camera holds its name, set and received at the same (early) time. */
    private static void initialSettings(Camera camera) throws JSONException {
        camera.settings.put("DeviceName", camera.name).put("timestamp", "1").put("timestampDevice", "1");
    }

    /** A motion (or other type) event of the camera, as /alert lists it. */
    public synchronized JSONObject addEvent(Camera camera, long startMs, long endMs, String type) throws JSONException {
        long id = startMs / 1000;
        while (findAlert(camera, id) != null) {
            id++;
        }
        JSONObject alert = new JSONObject()
                .put("id", id)
                .put("uidd", camera.uidd)
                .put("startt", startMs)
                .put("endt", endMs)
                .put("rom", "rom".equals(camera.recordingMode))
                .put("startval", new JSONObject().put("t", type).toString())
                .put("smx", "")
                .put("has_hdstill", 0);
        camera.alerts.add(alert);
        return alert;
    }

    /** A clip made from an event, as /listclips lists it. */
    public synchronized JSONObject addClip(Camera camera, JSONObject alert, String title, boolean shared) throws JSONException {
        return newClip(camera, title, "", "", alert.getLong("startt"), alert.getLong("endt"), shared ? 1 : 0, 1, alert.getLong("id"));
    }

    /** A file of the clip ("thumb.jpg"), as the clip hosts (cdn.example, clipcdn.example) serve it. */
    public synchronized void setClipFile(JSONObject clip, String name, byte[] bytes) {
        clipFiles.computeIfAbsent(clip.optString("id"), id -> new HashMap<>()).put(name, bytes);
    }

    /** A file of the event: its video "clip.mp4", its HD still "hdstill.jpg" (the event then has one), its "thumb.jpg". */
    public synchronized void setEventFile(JSONObject alert, String name, byte[] bytes) throws JSONException {
        eventFiles.computeIfAbsent(alert, a -> new HashMap<>()).put(name, bytes);
        if ("hdstill.jpg".equals(name)) alert.put("has_hdstill", 1);
    }

    public synchronized void setThumbnail(Camera camera, byte[] jpeg) {
        camera.thumbnail = jpeg;
        camera.thumbCount++;
    }

    /** A new still of the camera, as it uploads one: /getstill serves it and the status names it by a newer time. */
    public synchronized void setStill(Camera camera, byte[] jpeg) {
        camera.stillTime = Math.max(camera.stillTime + 1, System.currentTimeMillis() / 1000);
        camera.stills.put(camera.stillTime, jpeg);
    }

    public synchronized JSONObject addGroup(Account account, String name, Camera... cameras) throws JSONException {
        JSONArray uidds = new JSONArray();
        for (Camera camera : cameras) {
            uidds.put(camera.uidd);
        }
        JSONObject group = new JSONObject().put("id", Integer.toString(nextId++)).put("name", name).put("uidds", uidds);
        account.groups.put(group);
        return group;
    }

    /** A model for the supported cameras list (ipcams/ipcams.json). */
    public synchronized void addSupportedCamera(String brand, String series, String model) throws JSONException {
        JSONObject brandSeries = supportedCameras.optJSONObject(brand);
        if (brandSeries == null) {
            brandSeries = new JSONObject();
            supportedCameras.put(brand, brandSeries);
        }
        JSONArray models = brandSeries.optJSONArray(series);
        if (models == null) {
            models = new JSONArray();
            brandSeries.put(series, models);
        }
        models.put(model);
    }

    /** A cloud adapter that the cloud knows by its cloud ID, linked to the account given (or to none). */
    public synchronized Adapter addAdapter(CloudAdapter device, Account holder) {
        Adapter adapter = new Adapter(device, holder);
        adapters.put(device.cloudId, adapter);
        return adapter;
    }

    public synchronized Adapter adapter(String cloudId) {
        return adapters.get(cloudId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            Request request = new Request(exchange);
            long crossed = request.started + (uplinkBytesPerSecond > 0 ? request.raw.length * 1_000_000_000L / uplinkBytesPerSecond : 0);
            while (System.nanoTime() < crossed) {
                Thread.sleep(1);
            }
            if ("cameras/realtime/live".equals(String.join("/", request.path))) {
                liveSessions(exchange, request);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(request);
            }
            if (answer instanceof byte[]) {
                type = fileType(request);
                out = (byte[]) answer;
            } else if (answer instanceof URI) {
                // A sign-in page's redirect.
                status = 302;
                exchange.getResponseHeaders().set("Location", answer.toString());
                out = new byte[0];
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply reply) {
            status = reply.status;
            out = reply.getMessage() == null ? new byte[0] : error(reply.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod()) || out.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    /** The content type of a file answer by its name: playlists and videos as players expect them, other files as JPEG. */
    private static String fileType(Request r) {
        String name = r.path.length == 0 ? "" : r.path[r.path.length - 1];
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".mp4") || "eventdownload".equals(name)) return "video/mp4";
        return "image/jpeg";
    }

    /**
     * The realtime feed that a viewer holds open (/cameras/realtime/live?uidd=...): a server-sent "liveSession"
     * event with the status of each camera named, at once and whenever it changes, until the viewer or the server goes.
     */
    private void liveSessions(HttpExchange exchange, Request r) throws IOException {
        List<Camera> cameras = new ArrayList<>();
        synchronized (this) {
            Account account = auth(r);
            for (String uidd : r.query.getOrDefault("uidd", new ArrayList<>())) {
                cameras.add(camera(account, uidd));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        Map<Camera, String> sent = new HashMap<>();
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                for (Camera camera : cameras) {
                    String status;
                    synchronized (this) {
                        status = status(camera).toString();
                    }
                    if (!status.equals(sent.put(camera, status))) {
                        out.write(("data: {\"type\":\"liveSession\",\"data\":" + status + "}\n\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException | JSONException e) {
            // The viewer went, or the server stops.
            exchange.close();
        }
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("err", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }

    private Object route(Request r) throws Exception {
        String m = r.method;
        switch (r.segment(0)) {
            case "":
                return result(new JSONObject().put("region", "local"));
            case "register":
                return register(r);
            case "login":
                if (r.path.length == 1) return login(r);
                if ("sso".equals(r.segment(1)) && "azure".equals(r.segment(2))) return azureLogin(r);
                if ("refresh".equals(r.segment(1))) return webLogin(webLogins.get(r.json().optString("loginToken")), r);
                break;
            case "sso":
                // Microsoft sign-in: the app's start and end, and the authorize page that stands in for Microsoft's.
                if ("azure".equals(r.segment(1)) && "start".equals(r.segment(2))) return azureStart(r);
                if ("azure".equals(r.segment(1)) && "authorize".equals(r.segment(2))) return azureAuthorize(r);
                if ("azure".equals(r.segment(1)) && "end".equals(r.segment(2))) return azureEnd(r);
                break;
            case "v8.0":
                // Facebook's graph host: the signed-in user.
                if ("me".equals(r.segment(1))) return facebookMe(r);
                break;
            case "installer":
                return installer(r);
            case "changepassword":
                return changePassword(r);
            case "devices":
                if (r.path.length == 1) return devices(auth(r));
                if ("viewerInfo".equals(r.segment(1))) return viewerInfo(auth(r));
                break;
            case "users":
                if (r.path.length == 1) return subscribers(r);
                if ("groups".equals(r.segment(2))) return auth(r).groups;
                if ("adaptr".equals(r.segment(2)) && "PUT".equals(m)) return installThroughAdapter(r, auth(r));
                break;
            case "account":
                // The account holds no licence.
                if ("licenses".equals(r.segment(2))) {
                    auth(r);
                    return new JSONObject().put("resolutions", new JSONObject());
                }
                break;
            case "camerason":
                return camerasOn(auth(r));
            case "viewer":
                if ("settings".equals(r.segment(3))) return viewerSettings(r, camera(auth(r), r.segment(1), r.segment(2)));
                break;
            case "camera":
                if ("settings".equals(r.segment(3))) return cameraSettings(r, camera(auth(r), r.segment(1), r.segment(2)));
                if ("config".equals(r.segment(3))) return config(r, camera(auth(r), r.segment(1), r.segment(2)), r.segment(4));
                break;
            case "simple":
                if ("config".equals(r.segment(3))) return simpleConfig(r, camera(auth(r), r.segment(1), r.segment(2)), r.segment(4));
                if ("hdstill".equals(r.segment(3))) {
                    return eventFile(camera(auth(r), r.segment(1), r.segment(2)), r.segment(4).replace(".jpg", ""), "hdstill.jpg");
                }
                break;
            case "scheduleOverride":
                if ("PUT".equals(m)) {
                    Camera camera = camera(auth(r), r.segment(1), r.segment(2));
                    camera.scheduleOverride = new JSONObject().put("start", r.segment(3)).put("end", r.segment(4));
                    return result(camera.scheduleOverride);
                }
                break;
            case "schedules":
                return schedules(r, camera(auth(r), r.segment(1)));
            case "analytics":
                if ("alerts".equals(r.segment(3)) && "rules".equals(r.segment(4))) {
                    return rules(r, camera(auth(r), r.segment(1), r.segment(2)));
                }
                break;
            case "device":
                if ("DELETE".equals(m)) {
                    Camera camera = camera(auth(r), r.segment(1), r.segment(2));
                    camera.account.devices.remove(camera.uidd);
                    return result("deleted");
                }
                break;
            case "phonename": {
                Camera camera = camera(auth(r), r.param("uid"));
                camera.name = r.param("name");
                return result(camera.name);
            }
            case "cameras":
                if ("status".equals(r.segment(1))) return cameraStatus(r, auth(r));
                if ("tags".equals(r.segment(1)) && "PUT".equals(m)) return tags(r, auth(r));
                break;
            case "alert":
                if (r.path.length == 1) return alerts(r, camera(auth(r), r.param("uid")));
                break;
            case "getalertthumb":
                return eventFile(camera(auth(r), r.segment(1)), r.segment(2), "thumb.jpg");
            case "alerturl.m3u8":
                return eventPlaylist(r, camera(auth(r), r.param("uid")));
            case "alertclip":
                return eventFile(camera(auth(r), r.param("uid")), r.segment(1).replace(".mp4", ""), "clip.mp4");
            case "eventdownload":
                return eventFile(camera(auth(r), r.param("uid")), r.param("id"), "clip.mp4");
            case "delalert": {
                Camera camera = camera(auth(r), r.param("uid"));
                JSONObject alert = findAlert(camera, number(r.param("id"), -1));
                if (alert == null) throw new Reply(404, "Unknown alert");
                camera.alerts.remove(alert);
                return result("deleted");
            }
            case "delallalerts":
                camera(auth(r), r.param("uid")).alerts.clear();
                return result("deleted");
            case "listclips":
                return result(new JSONArray(camera(auth(r), r.param("uid")).clips));
            case "communityclips":
                return communityClips(r, auth(r));
            case "createcategory": {
                auth(r);
                JSONObject category = new JSONObject().put("id", Integer.toString(nextId++)).put("name", r.param("name"));
                return result(category.toString());
            }
            case "createclipfromalertmp4": {
                Camera camera = camera(auth(r), r.param("uid"));
                JSONObject clip = newClip(camera, r.param("title"), r.param("description"), r.param("categoryId"),
                        number(r.param("startt"), 0), number(r.param("endt"), 0), (int) number(r.param("shared"), 0),
                        (int) number(r.param("allowmanything"), 0), number(r.param("alertid"), 0));
                return result(clip.getString("id"));
            }
            case "editclip":
                return editClip(r, camera(auth(r), r.param("uid")));
            case "getsettings":
                return result(camera(auth(r), r.param("uid")).settings);
            case "fetchsettings":
                return result(anyDevice(r.param("uid")).settings.toString());
            case "add":
                if ("POST".equals(m)) return add(r, auth(r));
                break;
            case "still":
            case "thumb":
                if ("POST".equals(m)) return preview(r, "still".equals(r.segment(0)));
                break;
            case "getthumb":
            case "getstill": {
                Camera camera = anyDevice(r.segment(1));
                if (tokens.get(r.segment(3)) != camera.account) throw new Reply(401, "Not authenticated");
                byte[] image = "getthumb".equals(r.segment(0)) ? camera.thumbnail : camera.stills.get(Long.valueOf(r.segment(2)));
                if (image == null) throw new Reply(404, "No image");
                if ("getthumb".equals(r.segment(0))) camera.thumbsServed++;
                return image;
            }
            case "livesession": {
                Camera camera = camera(auth(r), r.param("uid"));
                camera.live = "LIVE".equals(camera.status);
                return result(status(camera));
            }
            case "sendcameratask": {
                Camera camera = camera(auth(r), r.param("uid"));
                camera.tasks.add(r.param("action"));
                if ("livecommand".equals(r.param("action")) && "LIVE".equals(camera.status)) {
                    camera.live = true;
                }
                return result(r.param("action"));
            }
            case "uploadtalkbackaudio":
                if ("POST".equals(m)) {
                    Camera camera = camera(auth(r), r.param("uid"));
                    String file = multipart(r).get("file");
                    if (file == null) throw new Reply(400, "No file");
                    camera.talkback.add(file.getBytes(StandardCharsets.ISO_8859_1));
                    return result("uploaded");
                }
                break;
            case "createandroid":
                if ("POST".equals(m)) {
                    // The uid names the phone's own device, or the account when its login named no device.
                    Account account = auth(r);
                    if (account.uid.equals(r.param("uid"))) {
                        account.pushRegistration = r.headers.getFirst("regid");
                    } else {
                        camera(account, r.param("uid")).pushRegistration = r.headers.getFirst("regid");
                    }
                    return result("registered");
                }
                break;
            case "session":
                // The phone camera's stream session, posted to the stream host.
                if ("POST".equals(m)) {
                    Camera device = anyDevice(r.param("Username"));
                    device.session = number(r.param("SessionID"), 0);
                    return result(device.session);
                }
                break;
            case "account-levels":
                auth(r);
                return new JSONObject().put("accountlevel", 0).put("nextAccountLevel", 0).put("accountChangeDate", "")
                        .put("plans", new JSONArray().put(plan().put("account_level", 0))).put("boosts", new JSONArray());
            case "purchase":
                // Nothing is purchased: the answer has no accountInfo.
                if ("POST".equals(m)) return result(new JSONObject().put("purchased", false));
                break;
            case "upgrades":
                auth(r);
                return result(new JSONObject().put("upgrades", upgrades).put("accountInfo", plan()));
            case "clips": {
                byte[] file = clipFiles.getOrDefault(r.segment(1), new HashMap<>()).get(r.segment(2));
                if (file == null) throw new Reply(404, "No such clip file");
                return file;
            }
            case "adapter":
                return adapter(r, auth(r));
            case "deviceSupport":
                if ("adaptr".equals(r.segment(1)) && "POST".equals(m)) {
                    auth(r);
                    return judgeDevices(r);
                }
                if (r.path.length == 1 && "GET".equals(m)) {
                    auth(r);
                    return result(deviceSupport);
                }
                break;
            case "deviceGroup":
                if ("PUT".equals(m)) {
                    Account account = auth(r);
                    account.deviceGroup = new JSONObject().put("bssidhash", r.param("bssidhash")).put("models", new JSONArray(r.body));
                    return result(account.deviceGroup);
                }
                break;
            case "cameraapp":
                if (cameraApp != null) return cameraApp;
                break;
            case "example-bucket":
                // The adapters' discovery files, on the bucket host that they name.
                for (Adapter adapter : adapters.values()) {
                    JSONObject file = adapter.device.discoveryFile(r.segment(1) + "/" + r.segment(2));
                    if (file != null) return file;
                }
                throw new Reply(404, "No such discovery file");
            case "ipcams":
                if ("ipcams.json".equals(r.segment(1))) return new JSONObject().put("supportedCameras", supportedCameras);
                break;
            case "deviceBootstrap":
                if (r.path.length == 4 && "POST".equals(m)) return bootstrap(r);
                if (r.path.length == 3 && "status".equals(r.segment(2))) return bootstrapStatus(r.segment(1));
                break;
            case "bucket":
                if ("POST".equals(m)) return upload(r);
                break;
            default:
                break;
        }
        throw new Reply(404, "Not found: " + m + " /" + String.join("/", r.path));
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static JSONObject err(String message) throws JSONException {
        return new JSONObject().put("err", message);
    }

    private Account auth(Request r) {
        Account account = tokens.get(r.token());
        if (account == null) throw new Reply(401, "Not authenticated");
        return account;
    }

    private static Camera camera(Account account, String uidd) {
        Camera camera = account.devices.get(uidd);
        if (camera == null) throw new Reply(404, "Unknown device " + uidd);
        return camera;
    }

    private static Camera camera(Account account, String base, String host) {
        return camera(account, base + "." + host);
    }

    private Camera anyDevice(String uidd) {
        Account account = uidd == null ? null : accountsByUid.get(uidd.split("\\.")[0]);
        if (account == null || !account.devices.containsKey(uidd)) throw new Reply(404, "Unknown device " + uidd);
        return account.devices.get(uidd);
    }

    private Camera newDevice(Account account, String name, String phoneId) {
        Camera device = new Camera(account, Integer.toString(account.nextHost++));
        device.name = name;
        device.phoneId = phoneId;
        account.devices.put(device.uidd, device);
        return device;
    }

    private String issueToken(Account account) {
        String claims = account.uid + ":" + System.currentTimeMillis() / 1000 + ":" + 24 * 60 * 60;
        byte[] signature = new byte[16];
        random.nextBytes(signature);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8))
                + "*" + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        tokens.put(token, account);
        return token;
    }

    private static JSONObject plan() throws JSONException {
        return new JSONObject().put("type", "free").put("name", "Free").put("provider", "none")
                .put("maxDevices", FREE_MAX_DEVICES).put("maxAge", FREE_MAX_AGE);
    }

    private Object register(Request r) throws JSONException {
        String email = r.param("email");
        String password = r.param("password");
        Account account = email == null ? null : accountsByEmail.get(email);
        if (r.param("fb_token") != null) {
            // A Facebook sign-in: the token must be the one Facebook gave that user id; the account is found or made by the id.
            JSONObject user = facebookUsers.get(r.param("fb_token"));
            if (user == null) return err("Not authenticated");
            if (!user.getString("id").equals(r.param("fbid"))) return err("Facebook id is different");
            account = facebookAccount(user.getString("id"));
            if (account == null) {
                account = addAccount(user.getString("name") + " (Facebook)", secret());
                account.facebookId = user.getString("id");
            }
        } else if ("1".equals(r.param("newaccount"))) {
            if (account != null) return err("Email address already registered");
            if (email == null || !email.contains("@") || password == null || password.isEmpty()) return err("Please enter a valid email and password");
            account = addAccount(email, password);
        } else if (account == null || !account.password.equals(password)) {
            return err("Sorry, unknown email/password");
        }
        String phoneId = r.param("phoneid");
        Camera device = account.findByPhoneId(phoneId);
        if (device == null) {
            device = newDevice(account, r.param("devicename"), phoneId);
            // A camera that registers (devicetype given) is listed; a phone registers to view.
            device.listed = r.param("devicetype") != null;
            device.deviceType = r.param("devicetype") != null ? r.param("devicetype") : "phone";
            device.model = r.param("model") != null ? r.param("model") : "";
            if (device.listed) {
                initialSettings(device);
            }
        } else if (r.param("devicename") != null) {
            device.name = r.param("devicename");
        }
        return result(new JSONObject().put("uid", device.uidd).put("authenticator", url()));
    }

    private Object login(Request r) throws JSONException {
        Account account = r.param("email") == null ? null : accountsByEmail.get(r.param("email"));
        if (r.param("fb_token") != null) {
            // A Facebook sign-in: the account of the Facebook user whose token it is.
            JSONObject user = facebookUsers.get(r.param("fb_token"));
            account = user == null ? null : facebookAccount(user.getString("id"));
            if (account == null) return err("Not authenticated");
        } else if (account == null || !account.password.equals(r.param("password"))) {
            return err("Sorry, unknown email/password");
        }
        return result(loginAnswer(account, r.param("phoneid")));
    }

    /** The login result of the account; a device's own login (its phone id is registered) gets the device's uid, the app's the account's. */
    private JSONObject loginAnswer(Account account, String phoneId) throws JSONException {
        Camera device = account.findByPhoneId(phoneId);
        String token = issueToken(account);
        return new JSONObject()
                .put("uid", device != null ? device.uidd : account.uid)
                .put("email", account.email)
                .put("authToken", token)
                .put("tokens", new JSONArray().put(token))
                .put("authenticator", url())
                .put("paymentServer", url())
                .put("time", System.currentTimeMillis())
                .put("accountInfo", plan())
                .put("distributorid", "")
                .put("installerid", account.installerId)
                .put("managementType", account.managementType)
                .put("managementScope", "")
                .put("logger", url())
                .put("wowza", loggerHost())
                .put("streamname", device != null ? device.streamName : "")
                .put("apiKey", device != null ? device.uidd : "")
                .put("britetorAllowed", account.analyticsAllowed)
                .put("smartphoneCameraEnabled", account.smartphoneCamera)
                .put("apps3access", s3Access(account));
    }

    /** Microsoft sign-in begins: the authorize page, which keeps the PKCE challenge for /sso/azure/end. */
    private JSONObject azureStart(Request r) throws JSONException {
        JSONObject body = r.json();
        return new JSONObject().put("location", url() + "/sso/azure/authorize?redirect_uri=" + encode(body.getString("redirect_uri"))
                + "&state=" + encode(body.getString("state")) + "&code_challenge=" + encode(body.getString("code_challenge"))
                + "&code_challenge_method=S256");
    }

    /** Stands in for Microsoft's sign-in page: the user signs in as login_hint, and the page redirects with a one-time code. */
    private URI azureAuthorize(Request r) throws JSONException {
        String email = r.param("login_hint");
        if (email == null || email.isEmpty()) throw new Reply(400, "Sign in with an email");
        String code = secret();
        azureCodes.put(code, new JSONObject().put("email", email).put("challenge", r.param("code_challenge"))
                .put("redirect_uri", r.param("redirect_uri")));
        return URI.create(r.param("redirect_uri") + "?code=" + encode(code) + "&state=" + encode(r.param("state")));
    }

    /** The code for tokens: the redirect must be the same and the verifier's SHA-256 (base64url) the challenge. */
    private JSONObject azureEnd(Request r) throws Exception {
        JSONObject body = r.json();
        JSONObject grant = azureCodes.remove(body.optString("code"));
        if (grant == null || !grant.getString("redirect_uri").equals(body.optString("redirect_uri"))) throw new Reply(400, "invalid_grant");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(body.optString("code_verifier").getBytes(StandardCharsets.US_ASCII));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(grant.getString("challenge"))) {
            throw new Reply(400, "invalid_grant: the code verifier does not match");
        }
        String idToken = secret();
        azureIdentities.put(idToken, grant.getString("email"));
        return new JSONObject().put("id_token", idToken).put("refresh_token", secret());
    }

    /** Logs in the account that the Microsoft identity maps to, in the region that / names; 404 when there is none. */
    private JSONObject azureLogin(Request r) throws JSONException {
        String email = azureIdentities.get(r.json().optString("id_token"));
        if (email == null) throw new Reply(401, "Not authenticated");
        Account account = accountsByEmail.get(email);
        if (account == null) throw new Reply(404, "No account has been created for this user");
        return webLogin(account, r);
    }

    /**
     * A web (SSO) login's answer, as /login answers with the phone that registered to view (made on the first one) as
     * clientUidd, in the region that / names, and a new web login for /login/refresh/ to take back.
     */
    private JSONObject webLogin(Account account, Request r) throws JSONException {
        if (account == null) throw new Reply(401, "Not authenticated");
        Camera phone = account.findByPhoneId(r.param("phoneid"));
        if (phone == null) {
            phone = newDevice(account, r.param("phonename"), r.param("phoneid"));
            phone.deviceType = "phone";
        }
        String loginToken = secret();
        webLogins.put(loginToken, account);
        JSONObject webLogin = new JSONObject().put("loginToken", loginToken).put("ssoRefreshToken", secret())
                .put("uid", Long.parseLong(account.uid)).put("seriesId", secret());
        return result(loginAnswer(account, null).put("region", "local").put("clientUidd", phone.uidd).put("webLogin", webLogin));
    }

    /** The graph host's /me: the Facebook user whose access token it is. */
    private JSONObject facebookMe(Request r) throws JSONException {
        JSONObject user = facebookUsers.get(r.param("access_token"));
        if (user == null) throw new Reply(401, "Invalid OAuth access token");
        return user;
    }

    /** An installer's subscribers: the installer's own token, uid and installer id. */
    private JSONObject subscribers(Request r) throws JSONException {
        Account installer = auth(r);
        if (!"i".equals(installer.managementType) || !installer.uid.equals(r.param("manageruid"))
                || !installer.installerId.equals(r.param("installerid"))) {
            throw new Reply(403, "Not an installer");
        }
        JSONArray list = new JSONArray();
        for (Account subscriber : installer.subscribers) {
            list.put(new JSONObject().put("name", subscriber.alias).put("email", subscriber.email).put("id", subscriber.uid));
        }
        return result(list);
    }

    /** The details of the installer whose id is asked, for the installer or one of its subscribers. */
    private JSONObject installer(Request r) throws JSONException {
        Account asking = auth(r);
        for (Account installer : accountsByEmail.values()) {
            if (!installer.installerId.isEmpty() && installer.installerId.equals(r.param("installerid"))
                    && (installer == asking || installer.subscribers.contains(asking))) {
                return result(new JSONObject(installer.installer.toString()).put("email", installer.email));
            }
        }
        throw new Reply(404, "Unknown installer");
    }

    /** A random secret (a code or token), base64url. */
    private String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Object changePassword(Request r) throws JSONException {
        Account account = r.param("email") == null ? null : accountsByEmail.get(r.param("email"));
        if (account == null || !account.password.equals(r.param("password"))) {
            return err("Sorry, unknown email/password");
        }
        String newPassword = r.param("newpass");
        if (newPassword == null || newPassword.isEmpty()) return err("Please enter a new password");
        account.password = newPassword;
        return result("Password changed");
    }

    /** The upload bucket's access (this server's /bucket) that the login answer gives: a key id, a policy and its signature. */
    private JSONObject s3Access(Account account) throws JSONException {
        if (account.s3Signature == null) {
            account.s3Signature = secret();
        }
        return new JSONObject()
                .put("awsAccessKeyID", "STANDIN" + account.uid)
                .put("awsPolicy", S3_POLICY)
                .put("awsCertificate", account.s3Signature)
                .put("awsS3BucketURL", url() + "/bucket");
    }

    /** A file posted to the upload bucket with the fields of an account's apps3access, kept by its key and size. */
    private JSONObject upload(Request r) throws JSONException {
        Map<String, String> form = multipart(r);
        if (System.currentTimeMillis() < refuseUploadsUntilMillis) throw new Reply(503, null);
        Account account = accountsByUid.get(String.valueOf(form.get("AWSAccessKeyId")).replaceFirst("^STANDIN", ""));
        if (account == null || !S3_POLICY.equals(form.get("policy")) || !account.s3Signature.equals(form.get("signature"))) {
            throw new Reply(403, "Access denied");
        }
        if (form.get("file") == null || form.get("key") == null) throw new Reply(400, "No file");
        account.uploads.add(new JSONObject().put("key", form.get("key")).put("size", form.get("file").length())
                .put("seconds", (System.nanoTime() - r.started) / 1e9));
        return result(form.get("key"));
    }

    private JSONObject devices(Account account) throws JSONException {
        JSONObject devices = new JSONObject();
        for (Camera camera : account.devices.values()) {
            if (camera.listed) {
                devices.put(camera.host, new JSONObject()
                        .put("uidd", camera.uidd)
                        .put("permissions", camera.permissions)
                        .put("phonename", camera.name)
                        .put("adaptrCloudId", camera.cloudId == null ? "null" : camera.cloudId));
            }
        }
        JSONObject entry = new JSONObject().put("alias", account.alias).put("accountInfo", plan()).put("devices", devices);
        return result(new JSONObject().put(account.uid, entry));
    }

    private JSONObject viewerInfo(Account account) throws JSONException {
        JSONObject devices = new JSONObject();
        for (Camera camera : account.devices.values()) {
            if (!camera.listed) continue;
            JSONObject info = new JSONObject()
                    .put("uidd", camera.uidd)
                    .put("wowza", loggerHost())
                    .put("logger", loggerHost())
                    .put("appVersion", camera.appVersion)
                    .put("phonename", camera.name)
                    .put("streamname", camera.streamName)
                    .put("deviceType", camera.deviceType)
                    .put("phoneid", camera.phoneId == null ? "" : camera.phoneId)
                    .put("onvifUuid", camera.onvifUuid)
                    .put("analyticsEnabled", camera.analyticsEnabled ? 1 : 0)
                    .put("tags", camera.tags)
                    .put("cloudRecordingEnabled", camera.cloudRecording ? 1 : 0);
            if (camera.hdmiEnabled != null) {
                info.put("hdmiEnabled", camera.hdmiEnabled);
            }
            devices.put(camera.host, info);
        }
        return result(new JSONObject().put(account.uid, new JSONObject().put("devices", devices)));
    }

    private static List<Camera> camerasOnline(Account account) {
        List<Camera> on = new ArrayList<>();
        for (Camera camera : account.devices.values()) {
            if (camera.listed && "LIVE".equals(camera.status)) {
                on.add(camera);
            }
        }
        return on;
    }

    private JSONObject camerasOn(Account account) throws JSONException {
        JSONArray on = new JSONArray();
        for (Camera camera : camerasOnline(account)) {
            on.put(new JSONObject().put("id", camera.host));
        }
        return result(new JSONObject().put("maxdevices", FREE_MAX_DEVICES).put("numcameras", on.length()).put("camerason", on));
    }

    private static JSONObject scheduleInfo(Camera camera) throws JSONException {
        return new JSONObject().put("schedules", camera.schedules.size())
                .put("override", camera.scheduleOverride == null ? JSONObject.NULL : camera.scheduleOverride);
    }

    private static void merge(JSONObject into, JSONObject changes) throws JSONException {
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, changes.get(key));
        }
    }

    private Object viewerSettings(Request r, Camera camera) throws JSONException {
        if ("POST".equals(r.method) || "PUT".equals(r.method)) {
            merge(camera.viewerSettings, r.json());
        }
        return result(new JSONObject().put("userSettings", camera.viewerSettings).put("userScheduleInfo", scheduleInfo(camera)));
    }

    private Object cameraSettings(Request r, Camera camera) throws JSONException {
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            JSONObject changes = r.json();
            if (changes.has("hdmi_enabled")) {
                if (camera.hdmiEnabled == null) throw new Reply(400, "The camera has no HDMI output");
                camera.hdmiEnabled = changes.getInt("hdmi_enabled");
            }
            merge(camera.cameraSettings, changes);
        }
        return result(new JSONObject().put("cameraSettings", camera.cameraSettings).put("cameraScheduleInfo", scheduleInfo(camera)));
    }

    private Object config(Request r, Camera camera, String item) throws JSONException {
        if (!"GET".equals(r.method)) {
            JSONObject body = r.json();
            switch (item) {
                case "recordingmode": {
                    String mode = body.optString("mode");
                    // Continuous recording needs a licence, and the account holds none.
                    if ("continuous".equals(mode)) throw new Reply(403, "No licence for continuous recording");
                    camera.recordingMode = mode;
                    break;
                }
                case "analytics":
                    if (body.optBoolean("enabled") && !camera.account.analyticsAllowed) throw new Reply(403, "Analytics not allowed");
                    camera.analyticsEnabled = body.optBoolean("enabled");
                    break;
                case "":
                case "mainstream_live":
                    if (body.has("mainstream_live")) camera.mainstreamLive = "1".equals(body.optString("mainstream_live")) || body.optBoolean("mainstream_live");
                    break;
                default:
                    throw new Reply(404, "Unknown config " + item);
            }
        }
        return result(new JSONObject()
                .put("settings", new JSONObject().put("RecordOnMotionEnabled", "rom".equals(camera.recordingMode)))
                .put("recordingmode", camera.recordingMode)
                .put("mainstream_live", camera.mainstreamLive)
                .put("analytics", new JSONObject().put("enabled", camera.analyticsEnabled))
                .put("nvrmode", camera.nvrMode));
    }

    private Object simpleConfig(Request r, Camera camera, String item) throws JSONException {
        if ("nvrmode".equals(item)) {
            if ("PUT".equals(r.method)) {
                List<String> mode = parseForm(r.body).get("nvrmode");
                camera.nvrMode = (int) number(mode == null ? null : mode.get(0), camera.nvrMode);
            }
            return result(new JSONObject().put("nvrmode", camera.nvrMode));
        }
        if ("cloudrecordingenabled".equals(item)) {
            if ("PUT".equals(r.method)) {
                boolean enable = r.json().optBoolean("cloudRecordingEnabled");
                int recording = 0;
                for (Camera other : camera.account.devices.values()) {
                    if (other != camera && other.cloudRecording) recording++;
                }
                if (enable && recording >= FREE_MAX_DEVICES) throw new Reply(403, "Plan limit reached");
                camera.cloudRecording = enable;
                // The app reads the outcome from the answer's text.
                return result("Cloud recording successfully " + (enable ? "enabled" : "disabled"));
            }
            return result(new JSONObject().put("cloudRecordingEnabled", camera.cloudRecording));
        }
        throw new Reply(404, "Unknown config " + item);
    }

    private JSONObject schedules(Request r, Camera camera) throws JSONException {
        String sub = r.segment(2);
        if ("POST".equals(r.method) && sub.isEmpty()) {
            camera.schedules.add(withId(r.json()));
        } else if ("POST".equals(r.method) && "batch".equals(sub)) {
            JSONArray entries = r.json().optJSONArray("schedules");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                camera.schedules.add(withId(entries.getJSONObject(i)));
            }
        } else if ("POST".equals(r.method) && "applyToAll".equals(sub)) {
            JSONObject body = r.json();
            String category = body.getString("category");
            JSONArray deviceIds = body.getJSONArray("deviceIds");
            JSONArray entries = body.getJSONArray("schedules");
            for (int d = 0; d < deviceIds.length(); d++) {
                Camera target = camera(camera.account, deviceIds.getString(d));
                target.schedules.removeIf(entry -> category.equals(entry.optString("category")));
                for (int day = 0; day < 7; day++) {
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject copy = new JSONObject(entries.getJSONObject(i).toString()).put("day", day).put("category", category);
                        copy.remove("id");
                        target.schedules.add(withId(copy));
                    }
                }
            }
        } else if ("PUT".equals(r.method) && sub.isEmpty()) {
            JSONObject entry = r.json();
            String time = r.param("localtimeToReplace") != null ? r.param("localtimeToReplace") : entry.optString("localtime");
            JSONObject old = null;
            for (JSONObject existing : camera.schedules) {
                boolean sameId = entry.has("id") && entry.optString("id").equals(existing.optString("id"));
                boolean sameSlot = existing.optString("category").equals(entry.optString("category"))
                        && existing.optInt("day") == entry.optInt("day") && existing.optString("localtime").equals(time);
                if (sameId || sameSlot) {
                    old = existing;
                    break;
                }
            }
            if (old == null) throw new Reply(404, "No schedule entry at " + time);
            if (!entry.has("id")) entry.put("id", old.opt("id"));
            camera.schedules.set(camera.schedules.indexOf(old), withId(entry));
        } else if ("DELETE".equals(r.method) && sub.isEmpty()) {
            String category = r.param("category");
            List<String> days = new ArrayList<>();
            for (String day : (r.param("days") == null ? "" : r.param("days")).split(",")) {
                days.add(day.trim());
            }
            String time = r.param("localtime");
            camera.schedules.removeIf(entry -> entry.optString("category").equals(category)
                    && days.contains(Integer.toString(entry.optInt("day")))
                    && (time == null || time.equals(entry.optString("localtime"))));
        } else if (!"GET".equals(r.method) || !sub.isEmpty()) {
            throw new Reply(404, "Not found: " + r.method + " schedules/" + sub);
        }
        return result(new JSONArray(camera.schedules));
    }

    private JSONObject withId(JSONObject entry) throws JSONException {
        if (!entry.has("id") || entry.isNull("id") || entry.optString("id").isEmpty()) {
            entry.put("id", Integer.toString(nextId++));
        }
        return entry;
    }

    private Object rules(Request r, Camera camera) throws JSONException {
        String id = r.segment(5);
        if ("GET".equals(r.method) && id.isEmpty()) {
            return new JSONArray(camera.rules);
        }
        if ("POST".equals(r.method) && id.isEmpty()) {
            if (!camera.account.analyticsAllowed) throw new Reply(403, "Analytics not allowed");
            Map<String, List<String>> form = parseForm(r.body);
            JSONObject rule = new JSONObject().put("id", Integer.toString(nextId++));
            for (String list : new String[]{"present_cameras", "present_groups", "absent_cameras", "absent_groups"}) {
                JSONArray values = new JSONArray();
                String joined = form.get(list) == null ? "" : form.get(list).get(0);
                for (String value : joined.split(",")) {
                    if (!value.isEmpty()) values.put(value);
                }
                rule.put(list, values);
            }
            camera.rules.add(rule);
            return rule;
        }
        if ("DELETE".equals(r.method) && !id.isEmpty()) {
            if (!camera.rules.removeIf(rule -> id.equals(rule.optString("id")))) throw new Reply(404, "Unknown rule " + id);
            return result("deleted");
        }
        throw new Reply(404, "Not found: " + r.method + " rules/" + id);
    }

    /**
     * Links the adapter to the account (its shadow's address and credentials), tells its platform, or unlinks it.
     * An adapter that another account has linked stays with that account.
     */
    private Object adapter(Request r, Account account) throws JSONException {
        Adapter adapter = adapters.get(r.segment(1));
        if (adapter == null) throw new Reply(404, "Unknown cloud adapter " + r.segment(1));
        boolean other = adapter.holder != null && adapter.holder != account;
        String action = r.segment(2);
        if ("platform".equals(action)) {
            return new JSONObject().put("platform", adapter.device.platform).put("limit", adapter.device.limit);
        }
        if (other && ("link".equals(action) || "unlink".equals(action))) throw new Reply(403, "Linked to another account");
        if ("link".equals(action) && "POST".equals(r.method)) {
            adapter.holder = account;
            JSONObject credentials = new JSONObject().put("accessKeyId", secret()).put("secretAccessKey", secret())
                    .put("sessionToken", secret());
            return new JSONObject().put("data", new JSONObject()
                    .put("endpointAddress", "iot.vendor.example")
                    .put("thingName", adapter.device.thingName)
                    .put("iotThingArn", "arn:aws:iot:local:thing/" + adapter.device.thingName)
                    .put("secretKey", adapter.device.secretKey)
                    .put("iotCredentials", credentials));
        }
        if ("unlink".equals(action) && "POST".equals(r.method)) {
            adapter.holder = null;
            return result("unlinked");
        }
        throw new Reply(404, "Not found: " + r.method + " adapter/" + action);
    }

    /**
     * Cameras installed through the account's cloud adapter (PUT /users/<uid>/adaptr/<cloud ID>): each channel that the
     * body names becomes a camera of the account and that adapter, named by its model. Its phone id is what the app
     * looks it up by: the device's serial (the long serial that the cloud's device support gave the app),
     * "<serial>@<channel>-CA" for a channel of a multi-stream device (kind "XVR"), "<serial>-CA" for a single-stream
     * one; an ONVIF camera keeps its uuid. The answer gives each the keys that the adapter streams it with.
     */
    private JSONObject installThroughAdapter(Request r, Account account) throws JSONException {
        Adapter adapter = adapters.get(r.segment(3));
        if (!account.uid.equals(r.segment(1)) || adapter == null || adapter.holder != account) throw new Reply(403, "Not the account's cloud adapter");
        JSONArray devices = r.json().getJSONArray("devices");
        JSONArray installed = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            String serial = device.getString("serial");
            String phoneId = "XVR".equals(device.optString("device_kind"))
                    ? String.format("%s@%02d-CA", serial, device.getInt("channel")) : serial + "-CA";
            Camera camera = account.findByPhoneId(phoneId);
            if (camera == null) camera = newDevice(account, null, phoneId);
            camera.name = camera.model = device.optString("model");
            camera.onvifUuid = device.optString("onvif_uuid");
            camera.cloudId = adapter.device.cloudId;
            camera.listed = true;
            initialSettings(camera);
            installed.put(new JSONObject().put("serial", device.getString("serial")).put("channel", device.getInt("channel"))
                    .put("uid", account.uid).put("deviceid", camera.host).put("apihost", url()).put("apikey", camera.uidd));
        }
        return result(installed);
    }

    /**
     * The cloud's verdict on the devices that an adapter found: the deviceSupport entry of each one's model, with
     * the device's fields as it was sent; a model that it does not know is not supported.
     */
    private JSONObject judgeDevices(Request r) throws JSONException {
        JSONArray sent = r.json().optJSONArray("deviceData");
        JSONArray judged = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject device = sent.getJSONObject(i);
            JSONObject verdict = new JSONObject().put("supported", false).put("supported_ca", false).put("display", false)
                    .put("display_ca", false).put("warnings", new JSONArray().put("deviceNotRecognized"));
            for (int j = 0; j < deviceSupport.length(); j++) {
                String model = deviceSupport.getJSONObject(j).optString("model");
                if (!model.isEmpty() && model.equalsIgnoreCase(device.optString("model"))) {
                    verdict = new JSONObject(deviceSupport.getJSONObject(j).toString());
                }
            }
            merge(verdict, device);
            judged.put(verdict);
        }
        return result(judged);
    }

    private JSONObject status(Camera camera) throws JSONException {
        return new JSONObject()
                .put("uidd", camera.uidd)
                .put("device", true)
                .put("status", camera.status)
                .put("lastthumb", camera.thumbCount > 0 ? Integer.toString(camera.thumbCount) : "")
                .put("laststill", camera.stillTime > 0 ? Long.toString(camera.stillTime) : "")
                .put("live", camera.live)
                .put("stillmode", camera.stillMode)
                .put("power", camera.power)
                .put("facebookStreamId", "");
    }

    private JSONObject cameraStatus(Request r, Account account) throws JSONException {
        JSONObject cameras = new JSONObject();
        JSONArray errors = new JSONArray();
        List<String> uidds = r.query.get("uidd");
        for (String uidd : uidds == null ? new ArrayList<String>() : uidds) {
            Camera camera = account.devices.get(uidd);
            if (camera == null) {
                errors.put(new JSONObject().put(uidd, "Unknown device"));
            } else {
                cameras.put(uidd, new JSONObject().put("camera", new JSONObject().put("status", status(camera))));
            }
        }
        return result(cameras).put("errors", errors);
    }

    private JSONObject tags(Request r, Account account) throws JSONException {
        JSONArray changes = r.json().getJSONArray("changes");
        JSONObject changed = new JSONObject();
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            Camera camera = camera(account, change.getString("uidd"));
            camera.tags = change.getJSONArray("tags");
            changed.put(camera.uidd, camera.tags);
        }
        return result(changed);
    }

    private static JSONObject findAlert(Camera camera, long id) {
        for (JSONObject alert : camera.alerts) {
            if (alert.optLong("id") == id) return alert;
        }
        return null;
    }

    /** A file that the test gave the camera's event with this id. */
    private byte[] eventFile(Camera camera, String id, String name) {
        JSONObject alert = findAlert(camera, number(id, -1));
        byte[] file = alert == null ? null : eventFiles.getOrDefault(alert, new HashMap<>()).get(name);
        if (file == null) throw new Reply(404, "No " + name + " for event " + id);
        return file;
    }

    /**
     * The HLS playlist of an event's video from "startt" to "endt" (seconds): the event's clip as one
     * segment, which the app's proxy then asks for at /alertclip/<id>.mp4.
     */
    private byte[] eventPlaylist(Request r, Camera camera) {
        String id = r.param("id");
        eventFile(camera, id, "clip.mp4");
        long seconds = number(r.param("endt"), 0) - number(r.param("startt"), 0);
        return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:"
                + seconds + ".0,\nalertclip/" + id + ".mp4\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The camera's events newest first, each older than the bounds given (in seconds: "startt" when
     * above 0 and "endt"), from "offset", at most "limit".
     */
    private JSONObject alerts(Request r, Camera camera) throws JSONException {
        long before = Long.MAX_VALUE;
        if (number(r.param("startt"), 0) > 0) before = number(r.param("startt"), 0);
        if (r.param("endt") != null) before = Math.min(before, number(r.param("endt"), Long.MAX_VALUE));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject alert : camera.alerts) {
            if (alert.getLong("startt") / 1000 < before) found.add(alert);
        }
        found.sort(Comparator.comparingLong((JSONObject alert) -> alert.optLong("startt")).reversed());
        int offset = (int) number(r.param("offset"), 0);
        int limit = (int) number(r.param("limit"), 60);
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.size() && page.length() < limit; i++) {
            page.put(found.get(i));
        }
        return result(page);
    }

    private JSONObject newClip(Camera camera, String title, String description, String categoryId, long startMs, long endMs,
                               int shared, int allowManything, long alertId) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject clip = new JSONObject()
                .put("id", Integer.toString(nextId++))
                .put("uidd", camera.uidd)
                .put("type", "clip")
                .put("title", title == null ? "" : title)
                .put("description", description == null ? "" : description)
                .put("category_id", categoryId == null ? "" : categoryId)
                .put("startt", startMs)
                .put("endt", endMs)
                .put("shared", shared)
                .put("ready", 1)
                .put("failed", 0)
                .put("allowmanything", allowManything)
                .put("created", now)
                .put("finished", now)
                .put("alert_id", alertId)
                .put("views", 0)
                .put("likes", 0)
                .put("user_favourite", 0);
        camera.clips.add(clip);
        return clip;
    }

    private JSONObject editClip(Request r, Camera camera) throws JSONException {
        for (JSONObject clip : camera.clips) {
            if (clip.optString("id").equals(r.param("id"))) {
                String category = r.param("categoryid") != null ? r.param("categoryid") : r.param("categoryId");
                if (r.param("title") != null) clip.put("title", r.param("title"));
                if (r.param("description") != null) clip.put("description", r.param("description"));
                if (category != null) clip.put("category_id", category);
                for (String key : new String[]{"shared", "allowmanything", "user_favourite", "startt", "endt"}) {
                    if (r.param(key) != null) clip.put(key, number(r.param(key), clip.optLong(key)));
                }
                return result(clip);
            }
        }
        throw new Reply(404, "Unknown clip " + r.param("id"));
    }

    /** Shared clips of every account, newest first, of the category asked for. */
    private JSONObject communityClips(Request r, Account account) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        long before = number(r.param("createdbefore"), Long.MAX_VALUE);
        for (Account owner : accountsByEmail.values()) {
            for (Camera camera : owner.devices.values()) {
                for (JSONObject clip : camera.clips) {
                    boolean inCategory = r.param("categoryid") == null || r.param("categoryid").equals(clip.optString("category_id"));
                    if (clip.optInt("shared") == 1 && inCategory && clip.optLong("startt") < before) found.add(clip);
                }
            }
        }
        found.sort(Comparator.comparingLong((JSONObject clip) -> clip.optLong("startt")).reversed());
        JSONArray page = new JSONArray();
        int limit = (int) number(r.param("limit"), 60);
        for (int i = 0; i < found.size() && i < limit; i++) {
            page.put(found.get(i));
        }
        return result(page);
    }

    /** Metadata the app (as viewer or as camera) posts: it is kept, and its settings go to the device. */
    private JSONObject add(Request r, Account account) throws JSONException {
        JSONObject data = r.json().optJSONObject("data");
        if (data == null) throw new Reply(400, "No data");
        Camera device = account.devices.get(data.optString("uid", r.param("uid")));
        JSONArray items = data.optJSONArray("metadata");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            JSONObject settings = item.optJSONObject("settings_data");
            account.metadata.add(item);
            if (settings != null && device != null) {
                merge(device.settings, settings);
                // An online camera takes the settings at once, and says so with its own timestamp.
                if (device.listed && !"OFFLINE".equals(device.status) && device.settings.has("timestamp")) {
                    device.settings.put("timestampDevice", device.settings.get("timestamp"));
                }
            }
            if (device != null) {
                phoneEvents(device, item.optJSONArray("event_data"));
            }
        }
        JSONObject answer = new JSONObject();
        if (device != null && device.settings.length() > 0) {
            answer.put("settings_data", device.settings).put("timestamp", device.settings.opt("timestamp"));
        }
        return result(answer);
    }

    /**
     * The events a phone camera queues: its session start makes it a listed camera; an alert's start or
     * stop (its id the start in seconds) makes it one of its events, the stop (in seconds) giving its end.
     */
    private void phoneEvents(Camera device, JSONArray events) throws JSONException {
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            JSONObject value = event == null ? null : event.optJSONObject("value");
            if (value == null) continue;
            String kind = event.optString("type") + " " + value.optString("e");
            if ("session start".equals(kind)) {
                device.listed = true;
            } else if (kind.startsWith("alert ") && value.has("id")) {
                JSONObject alert = findAlert(device, value.getLong("id"));
                if (alert == null) {
                    alert = addEvent(device, value.getLong("id") * 1000, value.getLong("id") * 1000, value.optString("t"));
                }
                if ("alert start".equals(kind)) {
                    alert.put("startval", value.toString());
                } else if ("alert stop".equals(kind)) {
                    alert.put("endt", value.getLong("end") * 1000);
                }
                alert.put("smx", value.optString("smx"));
            }
        }
    }

    /** An image the phone camera uploads: a multipart form of its "file" (the JPEG) and its JSON "data". */
    private JSONObject preview(Request r, boolean still) throws JSONException {
        Map<String, String> form = multipart(r);
        if (form.get("file") == null || form.get("data") == null) throw new Reply(400, "No image data");
        JSONObject data = new JSONObject(new String(form.get("data").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        Camera camera = anyDevice(r.param("uid"));
        if (tokens.get(data.optString("token")) != camera.account) throw new Reply(401, "Not authenticated");
        byte[] image = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
        if (still) {
            camera.stills.put((long) data.getDouble("time"), image);
            camera.stillTime = Math.max(camera.stillTime, (long) data.getDouble("time"));
        } else {
            camera.thumbnail = image;
            camera.thumbCount++;
        }
        return result(still ? "still" : "thumb");
    }

    /**
     * A recorder's setup from the app (/deviceBootstrap/<uid>/<deviceid>/<mac>, a multipart form of model,
     * long_serial and payload): the payload's devices, the recorder's channels, become the account's cameras of
     * its type; the recorder's cloud agent then works from the payload.
     */
    private JSONObject bootstrap(Request r) throws JSONException {
        Account account = auth(r);
        camera(account, r.segment(1), r.segment(2));
        Map<String, String> form = multipart(r);
        JSONObject payload = new JSONObject(new String(form.getOrDefault("payload", "{}").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        JSONArray devices = payload.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            Camera camera = camera(account, device.getString("uid"), device.getString("deviceid"));
            camera.deviceType = device.getString("type");
            camera.listed = true;
        }
        bootstraps.put(r.segment(3), new JSONObject().put("uid", account.uid).put("model", form.get("model"))
                .put("long_serial", form.get("long_serial")).put("payload", payload));
        return result("bootstrapped");
    }

    /**
     * The recorder's health as its cloud agent finds it: configured when every device of the payload is a camera of
     * the account, reachable when the recorder answers at the payload's host and HTTP port, authorised when it
     * accepts the payload's user there.
     */
    private JSONObject bootstrapStatus(String mac) throws JSONException {
        JSONObject bootstrap = bootstraps.get(mac);
        if (bootstrap == null) throw new Reply(404, "No recorder " + mac);
        Account account = accountsByUid.get(bootstrap.getString("uid"));
        JSONArray devices = bootstrap.getJSONObject("payload").getJSONArray("devices");
        boolean configured = devices.length() > 0;
        boolean reachable = true;
        boolean authorised = true;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            configured &= account.devices.containsKey(device.getString("uid") + "." + device.getString("deviceid"));
            int status = deviceStatus(device);
            reachable &= status > 0;
            authorised &= status == 200;
        }
        return new JSONObject().put("health_check", new JSONObject().put("tested", true).put("configured", configured)
                .put("authorised", authorised).put("reachable", reachable));
    }

    /** The HTTP status of the device's /ISAPI/System/deviceInfo for the payload's user (digest), or -1 when it does not answer. */
    private static int deviceStatus(JSONObject device) {
        try {
            URL url = new URL("http://" + device.getString("host") + ":" + device.getString("httpport") + "/ISAPI/System/deviceInfo");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setAuthenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(device.optString("user"), device.optString("pass").toCharArray());
                }
            });
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    /** The fields of a multipart/form-data body by name, each as ISO-8859-1 text of its bytes (a file too). */
    private static Map<String, String> multipart(Request r) {
        String boundary = null;
        for (String type : r.headers.getOrDefault("Content-Type", new ArrayList<>())) {
            if (type.contains("boundary=")) boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        }
        if (boundary == null) throw new Reply(400, "Not a multipart form");
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : new String(r.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int blank = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(blank < 0 ? "" : part.substring(0, blank));
            if (name.find() && part.endsWith("\r\n")) {
                fields.put(name.group(1), part.substring(blank + 4, part.length() - 2));
            }
        }
        return fields;
    }

    private static long number(String text, long otherwise) {
        try {
            return text == null ? otherwise : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    /** ip:127.0.0.1 and a dns: entry for each host that the hosts file (jdk.net.hosts.file) maps. */
    private static String subjectNames() throws IOException {
        StringBuilder names = new StringBuilder("ip:127.0.0.1");
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            for (String line : Files.readAllLines(Paths.get(hosts))) {
                String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    names.append(",dns:").append(words[i]);
                }
            }
        }
        return names.toString();
    }

    /**
     * A key and certificate for 127.0.0.1 and the hosts of stubs/hosts made with the JDK's keytool once per JVM; the context trusts
     * that certificate and whatever the JDK trusts.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pass = "standin".toCharArray();
            File store = File.createTempFile("cloud-standin", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cloud", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=" + subjectNames(), "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass), "-keypass", new String(pass)).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, pass);
            X509Certificate own = (X509Certificate) keys.getCertificate("cloud");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init((KeyStore) null);
            X509TrustManager jdk = (X509TrustManager) trustManagers.getTrustManagers()[0];
            X509TrustManager both = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    jdk.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (!chain[0].equals(own)) {
                        jdk.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return jdk.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), new TrustManager[]{both}, new SecureRandom());
            tls = context;
        }
        return tls;
    }
}
