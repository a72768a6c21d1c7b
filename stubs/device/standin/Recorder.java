/*
 * Stand-in for an ISAPI device on the local network (a DVR/NVR recorder, or an IP camera of the same
 * kind): a plain HTTP/1.1 server on 127.0.0.1 (a free port) that answers the ISAPI requests of the app's
 * recorder setup, IP camera setup and camera password change from the state a test sets (model, serial,
 * MAC, firmware, channels, users, network interface or two, capabilities) and keeps what it is sent (time
 * mode, NTP server, reboots, users and their permissions, addressing, UPnP and how often it was set, the apps
 * installed on its open platform and their cloud configuration). /ISAPI asks for HTTP digest
 * authentication: a 401 with a Digest challenge until a user's right Authorization comes, given before the
 * request's body is read (the app sends a file only once asked to log in). /SDK/activateStatus answers
 * without it, as on a device that may not have a password yet. A body that is not XML gets a 400, as a
 * device gives.
 * It reads and writes the sockets itself, one request a connection, because the app reads the device's
 * raw answer and finds the challenge by the header name as a device writes it ("WWW-Authenticate"),
 * which the JDK's HttpServer would rewrite ("Www-authenticate").
 */
package device.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Recorder {

    private static final String REALM = "recorder";
    private static final Pattern DIGEST_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    /** A user of the device; "permission" is the last UserPermission document put for it. */
    public static class User {
        public final int id;
        public String userName;
        public String password;
        public String userLevel;
        public String permission;

        User(int id, String userName, String password, String userLevel) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.userLevel = userLevel;
        }
    }

    /** A video channel: an analog input ("video" when a camera gives a signal) or an IP camera's proxy channel. */
    public static class Channel {
        public final int id;
        public final boolean video;
        public final boolean ip;

        Channel(int id, boolean video, boolean ip) {
            this.id = id;
            this.video = video;
            this.ip = ip;
        }
    }

    /** An app installed on the open platform: its package's name and bytes, and whether it runs. */
    public static class App {
        public final int id;
        public final String packageName;
        public final byte[] bytes;
        public boolean running;

        App(int id, String packageName, byte[] bytes) {
            this.id = id;
            this.packageName = packageName;
            this.bytes = bytes;
        }
    }

    /** An answer: its status and XML body. */
    static class Reply extends RuntimeException {
        final int status;

        Reply(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    public String model = "";
    public String serial = "";
    public String mac = "";
    public String firmware = "";
    public String deviceType = "DVR";
    public int rtspPort = 554;
    public final List<Channel> channels = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    /** What the device was set to: the time mode, the NTP server's host, how often it restarted. */
    public String timeMode;
    public String ntpServer;
    public int reboots;
    /** The cloud settings put to its app (/ISAPI/OpenPlatform/Vaconfig), as the form sent. */
    public String cloudConfig;
    /** Its network interface (id 1): its IPv4 address and how it gets it ("dhcp" or "static"). */
    public String ipAddress = InetAddress.getLoopbackAddress().getHostAddress();
    public String addressingType = "dhcp";
    /** How a second interface (id 2, at the same address) gets its address; null (the default): the device has one interface. */
    public String secondAddressingType;
    public boolean upnp = true;
    /** How many UPnP settings it was sent. */
    public int upnpPuts;
    /** Its capabilities: whether it runs apps (the open platform) and how many audio inputs it has. */
    public boolean openPlatform;
    public int audioInputs;
    /** The name that an uploaded app package installs under: a device reads it from the package, which the stand-in does not parse. */
    public String packageName;
    public final List<App> apps = new ArrayList<>();

    private final String nonce;
    private ServerSocket server;

    public Recorder() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        nonce = hex(bytes);
    }

    public synchronized User addUser(String userName, String password, String userLevel) {
        int id = 1;
        for (User user : users) {
            id = Math.max(id, user.id + 1);
        }
        User user = new User(id, userName, password, userLevel);
        users.add(user);
        return user;
    }

    public synchronized User user(String userName) {
        for (User user : users) {
            if (user.userName.equals(userName)) return user;
        }
        return null;
    }

    public synchronized Channel addChannel(boolean video, boolean ip) {
        Channel channel = new Channel(channels.size() + 1, video, ip);
        channels.add(channel);
        return channel;
    }

    public Recorder start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "recorder-standin");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "recorder-standin");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String path = request[1].split("\\?")[0];
            int status = 200;
            String answer;
            try {
                if (!"/SDK/activateStatus".equals(path) && !authorised(request[0], request[1], headers.get("authorization"))) {
                    throw new Reply(401, status(path, 4, "Unauthorized", "unAuthorized", null));
                }
                String length = headers.get("content-length");
                byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
                synchronized (this) {
                    answer = answer(request[0], path, body);
                }
            } catch (Reply reply) {
                status = reply.status;
                answer = reply.getMessage();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            if (status == 401) {
                head.append("WWW-Authenticate: Digest qop=\"auth\", realm=\"").append(REALM).append("\", nonce=\"").append(nonce).append("\", stale=\"FALSE\"\r\n");
            }
            head.append("Content-Type: application/xml; charset=\"UTF-8\"\r\nContent-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            // What the app still sends (a body that a 401 left unread, the line end after a body) is read until it
            // closes, so that closing resets nothing.
            s.shutdownOutput();
            s.setSoTimeout(10000);
            in.transferTo(OutputStream.nullOutputStream());
        } catch (IOException | RuntimeException e) {
            // The app closed the connection or sent no request line.
        }
    }

    private String answer(String method, String path, byte[] raw) {
        String body = new String(raw, StandardCharsets.UTF_8);
        if ("GET".equals(method) && "/SDK/activateStatus".equals(path)) {
            return "<ActivateStatus><Activated>true</Activated></ActivateStatus>";
        }
        String route = method + " " + path;
        if ("GET /ISAPI/System/deviceInfo".equals(route)) {
            return "<DeviceInfo version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\"><deviceName>" + deviceType
                    + "</deviceName><model>" + model + "</model><serialNumber>" + serial + "</serialNumber><macAddress>" + mac
                    + "</macAddress><firmwareVersion>" + firmware + "</firmwareVersion><deviceType>" + deviceType + "</deviceType></DeviceInfo>";
        }
        if ("GET /ISAPI/System/Video/inputs/channels".equals(route)) {
            StringBuilder list = new StringBuilder("<VideoInputChannelList>");
            for (Channel channel : channels) {
                if (!channel.ip) list.append("<VideoInputChannel><id>").append(channel.id).append("</id><inputPort>").append(channel.id)
                        .append("</inputPort><resDesc>").append(channel.video ? "1920*1080P25" : "NO VIDEO").append("</resDesc></VideoInputChannel>");
            }
            return list.append("</VideoInputChannelList>").toString();
        }
        if ("GET /ISAPI/ContentMgmt/InputProxy/channels/status".equals(route)) {
            StringBuilder list = new StringBuilder("<InputProxyChannelStatusList>");
            for (Channel channel : channels) {
                if (channel.ip) list.append("<InputProxyChannelStatus><id>").append(channel.id).append("</id><online>").append(channel.video)
                        .append("</online><chanDetectResult>").append(channel.video ? "connect" : "notExist").append("</chanDetectResult></InputProxyChannelStatus>");
            }
            return list.append("</InputProxyChannelStatusList>").toString();
        }
        if ("PUT /ISAPI/System/time".equals(route)) {
            timeMode = text(xml(path, body), "timeMode");
            return status(path, 1, "OK", "ok", null);
        }
        if ("PUT /ISAPI/System/time/ntpServers".equals(route)) {
            ntpServer = text(xml(path, body), "hostName");
            return status(path, 1, "OK", "ok", null);
        }
        if ("PUT /ISAPI/System/reboot".equals(route)) {
            reboots++;
            return status(path, 1, "OK", "ok", null);
        }
        if ("GET /ISAPI/Security/adminAccesses".equals(route)) {
            return "<AdminAccessProtocolList><AdminAccessProtocol><id>1</id><enabled>true</enabled><protocol>HTTP</protocol><portNo>" + port()
                    + "</portNo></AdminAccessProtocol><AdminAccessProtocol><id>2</id><enabled>true</enabled><protocol>RTSP</protocol><portNo>"
                    + rtspPort + "</portNo></AdminAccessProtocol></AdminAccessProtocolList>";
        }
        if ("GET /ISAPI/Security/users".equals(route)) {
            StringBuilder list = new StringBuilder("<UserList>");
            for (User user : users) {
                list.append("<User><id>").append(user.id).append("</id><userName>").append(user.userName)
                        .append("</userName><userLevel>").append(user.userLevel).append("</userLevel></User>");
            }
            return list.append("</UserList>").toString();
        }
        if ("POST /ISAPI/Security/users".equals(route)) {
            Document user = xml(path, body);
            String name = text(user, "userName");
            if (name.isEmpty() || user(name) != null) throw new Reply(400, status(path, 4, "Invalid Operation", "userNameExist", null));
            return status(path, 1, "OK", "ok", addUser(name, text(user, "password"), text(user, "userLevel")).id);
        }
        if ("PUT /ISAPI/OpenPlatform/Vaconfig".equals(route)) {
            cloudConfig = body;
            return status(path, 1, "OK", "ok", null);
        }
        if ("GET /ISAPI/OpenPlatform/Vaconfig".equals(route)) {
            return health();
        }
        if ("GET /ISAPI/System/Network/interfaces".equals(route)) {
            return "<NetworkInterfaceList>" + networkInterface(1, addressingType)
                    + (secondAddressingType == null ? "" : networkInterface(2, secondAddressingType)) + "</NetworkInterfaceList>";
        }
        if ("GET /ISAPI/System/Network/interfaces/1".equals(route)) {
            return networkInterface(1, addressingType);
        }
        if ("PUT /ISAPI/System/Network/interfaces/1".equals(route)) {
            addressingType = text(xml(path, body), "addressingType");
            return status(path, 1, "OK", "ok", null);
        }
        if (secondAddressingType != null && "GET /ISAPI/System/Network/interfaces/2".equals(route)) {
            return networkInterface(2, secondAddressingType);
        }
        if (secondAddressingType != null && "PUT /ISAPI/System/Network/interfaces/2".equals(route)) {
            secondAddressingType = text(xml(path, body), "addressingType");
            return status(path, 1, "OK", "ok", null);
        }
        if ("PUT /ISAPI/System/Network/UPnP".equals(route)) {
            upnp = Boolean.parseBoolean(text(xml(path, body), "enabled"));
            upnpPuts++;
            return status(path, 1, "OK", "ok", null);
        }
        if ("GET /ISAPI/System/capabilities".equals(route)) {
            return "<DeviceCap><SysCap><AudioCap><audioInputNums>" + audioInputs + "</audioInputNums></AudioCap></SysCap>"
                    + "<OpenPlatformCap><isSupportOpenPlatform>" + openPlatform + "</isSupportOpenPlatform></OpenPlatformCap></DeviceCap>";
        }
        if ("GET /ISAPI/OpenPlatform/App".equals(route)) {
            StringBuilder list = new StringBuilder("<AppList>");
            for (App app : apps) {
                list.append("<App><id>").append(app.id).append("</id><packageName>").append(app.packageName)
                        .append("</packageName><runStatus>").append(app.running).append("</runStatus></App>");
            }
            return list.append("</AppList>").toString();
        }
        if (openPlatform && "PUT /ISAPI/OpenPlatform/uploadApp".equals(route)) {
            int id = 1;
            for (App app : apps) {
                id = Math.max(id, app.id + 1);
            }
            apps.add(new App(id, packageName, raw));
            return status(path, 1, "OK", "ok", id);
        }
        String[] parts = path.split("/");
        App app = parts.length >= 5 && path.startsWith("/ISAPI/OpenPlatform/App/") ? appById(parts[4]) : null;
        if (app != null && "PUT".equals(method) && parts.length == 6) {
            app.running = "start".equals(parts[5]);
            return status(path, 1, "OK", "ok", null);
        }
        if (app != null && "DELETE".equals(method)) {
            apps.remove(app);
            return status(path, 1, "OK", "ok", null);
        }
        User user = parts.length == 5 ? userById(parts[4]) : null;
        if (user != null && "PUT".equals(method) && path.startsWith("/ISAPI/Security/UserPermission/")) {
            xml(path, body);
            user.permission = body;
            return status(path, 1, "OK", "ok", null);
        }
        if (user != null && path.startsWith("/ISAPI/Security/users/")) {
            if ("DELETE".equals(method)) {
                users.remove(user);
                return status(path, 1, "OK", "ok", null);
            }
            if ("PUT".equals(method)) {
                Document changed = xml(path, body);
                if (!text(changed, "password").isEmpty()) user.password = text(changed, "password");
                return status(path, 1, "OK", "ok", null);
            }
        }
        throw new Reply(404, status(path, 4, "Invalid Operation", "notSupport", null));
    }

    private App appById(String id) {
        for (App app : apps) {
            if (Integer.toString(app.id).equals(id)) return app;
        }
        return null;
    }

    private String networkInterface(int id, String addressingType) {
        return "<NetworkInterface><id>" + id + "</id><IPAddress><ipVersion>v4</ipVersion><addressingType>" + addressingType
                + "</addressingType><ipAddress>" + ipAddress + "</ipAddress></IPAddress></NetworkInterface>";
    }

    /**
     * The health check of the cloud app (JSON, as the app writes it): tested once an app runs, configured when its
     * cloud configuration names the account, device and stream, reachable when it names this device's HTTP port,
     * authorised when its ISAPI user logs in here.
     */
    private String health() {
        Map<String, String> config = new HashMap<>();
        for (String pair : (cloudConfig == null ? "" : cloudConfig).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) config.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        boolean tested = false;
        for (App app : apps) {
            tested |= app.running;
        }
        User user = user(config.getOrDefault("isapi_user", ""));
        return "{\"health_check\":{\"tested\":" + tested
                + ",\"configured\":" + !(config.getOrDefault("uid", "").isEmpty() || config.getOrDefault("deviceid", "").isEmpty()
                || config.getOrDefault("streamname", "").isEmpty())
                + ",\"authorised\":" + (user != null && user.password.equals(config.get("isapi_pass")))
                + ",\"reachable\":" + Integer.toString(port()).equals(config.get("httpport")) + "}}";
    }

    private User userById(String id) {
        for (User user : users) {
            if (Integer.toString(user.id).equals(id)) return user;
        }
        return null;
    }

    /** Digest (RFC 2617, MD5, qop "auth" or none) by a user of the device, against this device's nonce. */
    private boolean authorised(String method, String target, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) return false;
        Map<String, String> params = new HashMap<>();
        Matcher matcher = DIGEST_PARAM.matcher(authorization.substring("Digest ".length()));
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        User user = user(String.valueOf(params.get("username")));
        if (user == null || !nonce.equals(params.get("nonce")) || !target.equals(params.get("uri"))) return false;
        String ha1 = md5(user.userName + ":" + REALM + ":" + user.password);
        String ha2 = md5(method + ":" + target);
        String expected = params.containsKey("qop")
                ? md5(ha1 + ":" + nonce + ":" + params.get("nc") + ":" + params.get("cnonce") + ":" + params.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        return expected.equals(params.get("response"));
    }

    private static Document xml(String path, String body) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Reply(400, status(path, 5, "Invalid XML Format", "badXmlFormat", null));
        }
    }

    private static String text(Document document, String tag) {
        Node node = document.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent();
    }

    private static String status(String path, int code, String text, String subStatus, Integer id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\"><requestURL>"
                + path + "</requestURL><statusCode>" + code + "</statusCode><statusString>" + text + "</statusString><subStatusCode>"
                + subStatus + "</subStatusCode>" + (id == null ? "" : "<id>" + id + "</id>") + "</ResponseStatus>";
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            default: return "Not Found";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
