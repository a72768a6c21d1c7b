package app.dvr;

import app.device.CameraDevice;
import app.device.control.CallbackDispatcher;
import app.install.DvrInstallConfig;

import hikvision.setup.DigestHttpClient;
import hikvision.setup.RecorderSetup;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks for the recorder at the config's address and prepares its install session. The outcome
 * reaches the config's listener as an install status ("READY_FOR_INSTALL", "NOT_SUPPORTED", ...;
 * "OFFLINE" when the recorder can't be reached).
 */
public class DvrSetupTask extends Thread {
    public final DvrInstallConfig config;

    public DvrSetupTask(DvrInstallConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        CameraDevice recorder = CameraDevice.fromTypeName("hikvision-xvr");
        recorder.hostname = config.host;
        recorder.ipv4Address = config.host;
        recorder.port = config.port;
        recorder.httpPort = config.port;
        recorder.username2 = config.username;
        recorder.password = config.password;
        try {
            recorder.inetAddress = InetAddress.getByName(config.host);
        } catch (UnknownHostException e) {
            config.listener.onInstallStatus("OFFLINE");
            return;
        }
        DigestHttpClient client = new DigestHttpClient(recorder);
        RecorderSetup session = new RecorderSetup(client, recorder);
        session.config = config;
        config.device = recorder;
        config.session = session;
        // A short connection check first: an unreachable recorder is reported OFFLINE.
        DigestHttpClient probe = new DigestHttpClient(recorder);
        probe.timeout = 2000;
        probe.sendWithBody("GET", "/SDK/activateStatus", null, null, new CallbackDispatcher(config, 9));
    }
}
