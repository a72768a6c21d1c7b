package com.pelvilor.manythingviewer;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.account.AccountManager;
import app.device.CameraDevice;
import cloud.standin.CloudServer;
import device.standin.Recorder;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.Activities.ActivityAccountMenu;
import com.pelvilor.manythingviewer.Activities.ActivityAddDVR;
import com.pelvilor.manythingviewer.Activities.ActivityAddDVRIntro;
import com.pelvilor.manythingviewer.Activities.ActivityAddDVRStep2;
import com.pelvilor.manythingviewer.Activities.ActivityAddDVRStep3;
import com.pelvilor.manythingviewer.Activities.ActivityAdvanced;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityNonCloudAdapterInstall;
import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs with an ISAPI device on the network: function menu → Advanced → install without a cloud adapter → DVR/NVR
 * (a recorder joins the account) or IP cameras (a camera found on the network gets the app and joins the account),
 * and account → my plan → reset password → reset camera password (a camera of the account gets a new admin password).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private CloudServer server;
    private Recorder recorder;
    /** The IP cameras that a test starts, and the DNS-SD records that it publishes. */
    private final List<Recorder> cameras = new ArrayList<>();
    private final List<DNSSDService> published = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        recorder = new Recorder().start();
        Screens.onWifi();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AccountManager.instance.prefsEditor.clear().commit();
        recorder.stop();
        for (Recorder camera : cameras) camera.stop();
        for (DNSSDService record : published) record.stop();
    }

    /** A service that announces itself on the phone's network over DNS-SD, and the cloud's verdict on it. */
    private JSONObject service(String name, int port, boolean supported) throws Exception {
        JSONObject verdict = new JSONObject().put("hostname", name.toLowerCase() + ".local.").put("name", name)
                .put("supported", supported).put("warnings", new JSONArray());
        server.deviceSupport.put(verdict);
        published.add(new DNSSDEmbedded().register(name, "_http._tcp", name.toLowerCase() + ".local.", port));
        return verdict;
    }

    /** An IP camera with the serial given and admin password OldPass123 on the phone's network, which the cloud supports. */
    private Recorder ipCamera(String name, String serial) throws Exception {
        Recorder camera = new Recorder().start();
        cameras.add(camera);
        camera.model = "DS-2CD2042WD-I";
        camera.serial = serial;
        camera.deviceType = "IPCamera";
        camera.addUser("admin", "OldPass123", "Administrator");
        service(name, camera.port(), true).put("manufacturer", "HIKVISION").put("model", camera.model).put("long_serial", serial)
                .put("phoneid", serial).put("friendly_model_name", camera.model);
        return camera;
    }

    /** An IP camera as ipCamera gives it, on firmware that runs apps, which the cloud gives its app to install. */
    private Recorder appCamera(String name, String serial) throws Exception {
        server.cameraApp = "the cameras' app".getBytes(StandardCharsets.UTF_8);
        Recorder camera = ipCamera(name, serial);
        camera.firmware = "V5.5.0";
        camera.openPlatform = true;
        camera.packageName = "Pelvilor";
        server.deviceSupport.getJSONObject(0).put("firmware_version", "5.5.0").put("previous_firmware_version_cap", "5.7.0")
                .put("app_version", "1.2.0").put("app_url", server.url() + "/cameraapp");
        return camera;
    }

    /**
     * Logs in to an account with no cameras, opens the IP cameras' install, taps the one camera listed, logs in to it as
     * admin with the password given and waits until its setup finishes; gives the list of cameras found.
     */
    private ActivityIPCameraDiscovery installIpCamera(String email, String password, String cameraPassword) throws Exception {
        ActivitySelectFunction menu = logInToMenu(email, password);
        ActivityAdvanced advanced = Screens.open(ActivityAdvanced.class, Screens.tapRow(menu, menu.optionList, R.string.advanced));
        ActivityNonCloudAdapterInstall install = Screens.open(ActivityNonCloudAdapterInstall.class,
                Screens.tapRow(advanced, advanced.optionList, R.string.non_cloud_adapter_install));
        ActivityIPCameraDiscovery discovery = Screens.open(ActivityIPCameraDiscovery.class,
                Screens.tapRow(install, install.optionList, R.string.install_ip_cameras));
        assertTrue("the camera is not listed", Screens.waitFor(() -> discovery.visibleCameras.size() == 1, 10000));
        CameraDevice found = discovery.visibleCameras.get(0);
        discovery.deviceList.performItemClick(discovery.deviceAdapter.getView(0, null, discovery.deviceList), 0, 0);
        assertTrue("no login asked", Screens.waitFor(() -> discovery.dialogFragment != null && discovery.dialogFragment.content != null
                && discovery.getString(R.string.login_required).equals(discovery.dialogFragment.getArguments().getString("title")), 10000));
        View login = discovery.dialogFragment.content;
        ((EditText) login.findViewById(R.id.userEditText)).setText("admin");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(cameraPassword);
        login.findViewById(com.daasuu.bl.R.id.right).performClick();

        // The setup's own waits (after the app's upload and its configuration) take seconds.
        boolean finished = Screens.waitFor(() -> found.retryCount3 == 100, 2 * 60 * 1000);
        assertTrue("the setup did not finish: " + found.serverName, finished);
        return discovery;
    }

    /** Logs in to an account with no cameras, which opens the function menu. */
    static ActivitySelectFunction logInToMenu(String email, String password) throws InterruptedException {
        return Screens.open(ActivitySelectFunction.class, SignedIn.logIn(email, password));
    }

    /** Logs in to an account with no cameras and opens the form of the DVR/NVR install without a cloud adapter. */
    static ActivityAddDVR dvrForm(String email, String password) throws InterruptedException {
        ActivitySelectFunction menu = logInToMenu(email, password);
        ActivityAdvanced advanced = Screens.open(ActivityAdvanced.class, Screens.tapRow(menu, menu.optionList, R.string.advanced));
        ActivityNonCloudAdapterInstall install = Screens.open(ActivityNonCloudAdapterInstall.class,
                Screens.tapRow(advanced, advanced.optionList, R.string.non_cloud_adapter_install));
        ActivityAddDVRIntro intro = Screens.open(ActivityAddDVRIntro.class, Screens.tapRow(install, install.optionList, R.string.install_dvr_nvr));
        intro.findViewById(R.id.addDVRIntroContinueButton).performClick();
        return Screens.open(ActivityAddDVR.class, Screens.nextScreen(intro, 1000));
    }

    @Test
    public void recorderIsSetUpAndItsTwoCamerasJoinTheAccount() throws Exception {
        recorder.model = "DS-7204HUHI-K1";
        recorder.serial = "DS-7204HUHI-K10420190101CCWRC12345678";
        recorder.mac = "44:19:b6:00:00:01";
        recorder.firmware = "V4.22.005";
        recorder.addChannel(true, false);
        recorder.addChannel(true, false);
        recorder.addChannel(false, false);
        recorder.addUser("admin", "Admin12345", "Administrator");
        recorder.addUser("pelvilor123456", "old0password", "Operator");
        server.deviceSupport.put(new JSONObject().put("name", "HIKVISION 678").put("manufacturer", "HIKVISION")
                .put("model", recorder.model).put("long_serial", recorder.serial).put("supported", true)
                .put("firmware_version", recorder.firmware));
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");

        ActivityAddDVR form = dvrForm("owner@pelvilor.example", "password1");

        form.passwordField.setText("");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        assertEquals(form.getString(R.string.please_complete_all_fields), form.dialogFragment.getArguments().getString("content"));
        assertNull(form.dvrSetup);
        form.ipAddressField.setText("127.0.0.1");
        form.portField.setText("99999999999"); // too long for an int
        form.passwordField.setText("Admin12345");
        Object shown = form.dialogFragment;
        form.findViewById(R.id.addDVRContinueButton).performClick();
        assertNotSame(shown, form.dialogFragment);
        assertEquals(form.getString(R.string.please_complete_all_fields), form.dialogFragment.getArguments().getString("content"));

        form.ipAddressField.setText("127.0.0.1");
        form.portField.setText(Integer.toString(recorder.port()));
        form.passwordField.setText("Admin12345");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        ActivityAddDVRStep2 found = Screens.open(ActivityAddDVRStep2.class, Screens.nextScreen(form, 20000));
        assertEquals(recorder.model, ((TextView) found.findViewById(R.id.model)).getText().toString());
        assertEquals(View.INVISIBLE, found.findViewById(R.id.installDVRBackButton).getVisibility());
        found.findViewById(R.id.installDVRContinueButton).performClick();

        // The setup's own waits (the restart, the services starting, the cloud's bootstrap) take minutes.
        ActivityAddDVRStep3 setup = Screens.open(ActivityAddDVRStep3.class, Screens.nextScreen(found, 1000));
        assertTrue("the setup did not finish: " + setup.statusText.getText(),
                Screens.waitFor(() -> setup.continueButtonLayout.getVisibility() == View.VISIBLE
                        || setup.backButtonLayout.getVisibility() == View.VISIBLE, 8 * 60 * 1000));
        assertEquals(setup.getString(R.string.success) + "!", setup.statusTitle.getText().toString());
        assertEquals(setup.getString(R.string.cameras_ready_to_view), setup.statusText.getText().toString());

        assertEquals("NTP", recorder.timeMode);
        assertEquals(1, recorder.reboots);
        assertNull("the stale user stays", recorder.user("pelvilor123456"));
        assertEquals(2, recorder.users.size());
        Recorder.User added = recorder.users.get(1);
        assertTrue(added.userName.startsWith("pelvilor"));
        assertEquals("Operator", added.userLevel);
        assertTrue(added.permission.contains("<videoChannelPermission><id>1</id>"));
        assertTrue(added.permission.contains("<videoChannelPermission><id>2</id>"));
        List<String> cameras = new ArrayList<>();
        for (CloudServer.Camera camera : account.devices.values()) {
            if (camera.listed) cameras.add(camera.name + " (" + camera.deviceType + ")");
        }
        assertEquals(List.of("HIKVISION 678 1 (hikvision-dvr)", "HIKVISION 678 2 (hikvision-dvr)"), cameras);

        setup.continueButtonLayout.performClick();
        ActivityDeviceList list = Screens.open(ActivityDeviceList.class, Screens.nextScreen(setup, 1000));
        assertTrue("the device list does not show the two cameras", Screens.waitFor(() -> DeviceListTest.rows(list).size() == 2, 10000));
        assertEquals("HIKVISION 678 2", DeviceListTest.rows(list).get(1).stateText.getText().toString());
    }

    @Test
    public void nvrWithOneIpCameraShowsItsChannel() throws Exception {
        recorder.model = "DS-7604NI-K1";
        recorder.serial = "DS-7604NI-K10420190101CCWRC12345679";
        recorder.addChannel(true, true);
        recorder.addUser("admin", "Admin12345", "Administrator");
        server.deviceSupport.put(new JSONObject().put("manufacturer", "HIKVISION").put("model", recorder.model)
                .put("long_serial", recorder.serial).put("supported", true));
        server.addAccount("owner@pelvilor.example", "password1");

        ActivityAddDVR form = dvrForm("owner@pelvilor.example", "password1");
        form.ipAddressField.setText("127.0.0.1");
        form.portField.setText(Integer.toString(recorder.port()));
        form.passwordField.setText("Admin12345");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        ActivityAddDVRStep2 found = Screens.open(ActivityAddDVRStep2.class, Screens.nextScreen(form, 20000));
        assertEquals("Channels: 1 Active: 1", ((TextView) found.findViewById(R.id.channelInfo)).getText().toString());
    }

    @Test
    public void ipCameraOnTheNetworkGetsTheAppAndJoinsTheAccount() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        Recorder camera = appCamera("Porch", "DS-2CD2042WD-I20150718AACH517240817");
        camera.user("admin").password = "Old&Pass=1";

        ActivityIPCameraDiscovery discovery = installIpCamera("owner@pelvilor.example", "password1", "Old&Pass=1");
        View row = discovery.deviceAdapter.getView(0, null, discovery.deviceList);
        assertEquals(discovery.getString(R.string.installed), ((TextView) row.findViewById(R.id.tapToInstall)).getText().toString());
        assertEquals("no View button", View.VISIBLE, row.findViewById(R.id.viewButtonTouchZone).getVisibility());
        assertEquals("no View button", View.VISIBLE, row.findViewById(R.id.view).getVisibility());
        CloudServer.Camera added = account.findByPhoneId(camera.serial);
        assertEquals("HIKVISION 817 (ipcam201701)", added.name + " (" + added.deviceType + ")");
        assertArrayEquals(server.cameraApp, camera.apps.get(0).bytes);
        assertTrue(camera.apps.get(0).running);
        assertTrue(camera.cloudConfig, camera.cloudConfig.contains("deviceid=" + added.host + "&streamname=" + added.streamName));
        // The camera's app reads the form as a form: its password field, decoded, is the password typed.
        String isapi = camera.cloudConfig.replaceFirst(".*&(isapi_user=[^&]*&isapi_pass=[^&]*)&.*", "$1");
        assertEquals(camera.cloudConfig, "isapi_user=admin&isapi_pass=Old&Pass=1", URLDecoder.decode(isapi, StandardCharsets.UTF_8));
        assertFalse(camera.upnp);
        assertEquals("NTP", camera.timeMode);
        assertEquals(Screens.BSSID, account.deviceGroup.getString("bssidhash"));
        assertEquals(camera.model, account.deviceGroup.getJSONArray("models").getString(0));
    }

    @Test
    public void ipCameraWithTwoStaticInterfacesHasBothSwitchedToDhcpAndItsUpnpDisabledOnce() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        Recorder camera = appCamera("Porch", "DS-2CD2042WD-I20150718AACH517240817");
        // A camera as it leaves the factory: both its interfaces on the static default address, which the setup puts on DHCP.
        camera.ipAddress = "192.168.1.64";
        camera.addressingType = "static";
        camera.secondAddressingType = "static";

        installIpCamera("owner@pelvilor.example", "password1", "OldPass123");
        assertEquals(List.of("dynamic", "dynamic"), List.of(camera.addressingType, camera.secondAddressingType));
        assertEquals("UPnP settings sent", 1, camera.upnpPuts);
        assertFalse(camera.upnp);
        assertEquals("HIKVISION 817", account.findByPhoneId(camera.serial).name);
    }

    @Test
    public void onlyTheSwitchedOnCameraGetsTheNewPassword() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        // Two services that the cloud does not support, and three supported cameras that the account holds as the app registers them.
        service("Printer", 631, false);
        service("Storage", 5000, false);
        List<Recorder> all = List.of(ipCamera("Porch", "DS-2CD2042WD-I20150718AACH517240817"),
                ipCamera("Shed", "DS-2CD2042WD-I20150718AACH517240818"), ipCamera("Yard", "DS-2CD2042WD-I20150718AACH517240819"));
        for (Recorder camera : all) {
            server.addCamera(account, "Camera " + camera.serial.substring(camera.serial.length() - 3), camera.serial);
        }
        CloudServer.Camera porch = account.findByPhoneId(all.get(0).serial);
        all.get(1).user("admin").password = "OtherPass1"; // Shed: switched on, with another current password

        ActivityDeviceList list = Screens.open(ActivityDeviceList.class, SignedIn.logIn("owner@pelvilor.example", "password1"));
        assertTrue("the device list does not show the cameras", Screens.waitFor(() -> DeviceListTest.rows(list).size() == 3, 10000));
        list.findViewById(R.id.backButtonHolder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // home
        ActivitySelectFunction menu = Screens.open(ActivitySelectFunction.class, Screens.nextScreen(list, 1000));
        ActivityAccountMenu accountMenu = Screens.open(ActivityAccountMenu.class, Screens.tapRow(menu, menu.optionList, R.string.account));
        ActivityAccount plan = Screens.open(ActivityAccount.class, Screens.tapRow(accountMenu, accountMenu.optionList, R.string.my_plan));
        plan.findViewById(R.id.resetPasswordButton).performClick();
        ActivityResetPassword reset = Screens.open(ActivityResetPassword.class, Screens.nextScreen(plan, 1000));
        reset.findViewById(R.id.resetCameraPasswordButton).performClick();
        ActivityIPCameraChangePassword select = Screens.open(ActivityIPCameraChangePassword.class, Screens.nextScreen(reset, 1000));

        // The screen browses the network; each refresh of its list, one a service found, shows the supported cameras alone.
        for (long end = System.currentTimeMillis() + 10000; select.cameras.size() < 5 && System.currentTimeMillis() < end; ) Thread.sleep(50);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            for (CameraDevice shown : select.displayedCameras) assertTrue(shown.name + " is listed", shown.selected);
        }
        assertTrue("the cameras are not listed", Screens.waitFor(() -> select.cameraAdapter.getCount() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            View row = select.cameraAdapter.getView(i, null, select.deviceList);
            assertEquals("no switch", View.VISIBLE, row.findViewById(R.id.toggle).getVisibility());
            assertEquals("an Update button", View.GONE, row.findViewById(R.id.update).getVisibility());
        }
        for (int i = 0; i < 2; i++) { // Porch and Shed: sorted by name
            ((Switch) select.cameraAdapter.getView(i, null, select.deviceList).findViewById(R.id.toggle)).performClick();
        }
        select.findViewById(R.id.rightButtonHolder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ActivityResetPassword change = Screens.open(ActivityResetPassword.class, Screens.nextScreen(select, 1000));

        change.currentPasswordField.setText("WrongPass1");
        change.newPasswordField.setText("NewPass456");
        change.repeatNewPasswordField.setText("NewPass456");
        change.findViewById(R.id.resetPasswordButton).performClick();
        assertTrue("no failure message", Screens.waitFor(() -> change.dialogFragment != null
                && change.getString(R.string.password_could_not_be_changed).equals(change.dialogFragment.getArguments().getString("content")), 20000));
        change.currentPasswordField.setText("OldPass123");
        change.findViewById(R.id.resetPasswordButton).performClick();
        assertTrue("no partial success message", Screens.waitFor(() -> change.getString(R.string.partial_success)
                .equals(change.dialogFragment.getArguments().getString("title")), 20000));
        assertEquals("The password was changed on 1 of the cameras, but not on these cameras:\n\nHIKVISION 818",
                change.dialogFragment.getArguments().getString("content"));
        List<String> passwords = new ArrayList<>();
        for (Recorder camera : all) passwords.add(camera.user("admin").password);
        assertEquals(List.of("NewPass456", "OtherPass1", "OldPass123"), passwords);
        // The camera's cloud app is given the camera's account, stream and new credentials.
        assertTrue(all.get(0).cloudConfig, all.get(0).cloudConfig.contains("deviceid=" + porch.host + "&streamname=" + porch.streamName));
        assertTrue(all.get(0).cloudConfig, all.get(0).cloudConfig.contains("isapi_user=admin&isapi_pass=NewPass456"));
    }
}
