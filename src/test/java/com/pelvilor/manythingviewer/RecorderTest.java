package com.pelvilor.manythingviewer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.account.AccountManager;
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
import com.pelvilor.manythingviewer.Activities.ActivityNonCloudAdapterInstall;
import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs with an ISAPI device on the network: function menu → Advanced → install without a cloud adapter → DVR/NVR
 * (a recorder joins the account), and account → my plan → reset password → reset camera password (a camera of
 * the account gets a new admin password).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private CloudServer server;
    private Recorder recorder;
    /** The recorder's DNS-SD record, where a test publishes one. */
    private DNSSDService published;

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
        if (published != null) {
            published.stop();
        }
    }

    /** Logs in to an account with no cameras, which opens the function menu. */
    static ActivitySelectFunction logInToMenu(String email, String password) throws InterruptedException {
        return Screens.open(ActivitySelectFunction.class, SignedIn.logIn(email, password));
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

        ActivitySelectFunction menu = logInToMenu("owner@pelvilor.example", "password1");
        ActivityAdvanced advanced = Screens.open(ActivityAdvanced.class, Screens.tapRow(menu, menu.optionList, R.string.advanced));
        ActivityNonCloudAdapterInstall install = Screens.open(ActivityNonCloudAdapterInstall.class,
                Screens.tapRow(advanced, advanced.optionList, R.string.non_cloud_adapter_install));
        ActivityAddDVRIntro intro = Screens.open(ActivityAddDVRIntro.class, Screens.tapRow(install, install.optionList, R.string.install_dvr_nvr));
        intro.findViewById(R.id.addDVRIntroContinueButton).performClick();
        ActivityAddDVR form = Screens.open(ActivityAddDVR.class, Screens.nextScreen(intro, 1000));

        form.passwordField.setText("");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        assertEquals(form.getString(R.string.please_complete_all_fields), form.dialogFragment.getArguments().getString("content"));
        assertNull(form.dvrSetup);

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
    public void cameraOnTheNetworkGetsTheNewPassword() throws Exception {
        recorder.model = "DS-2CD2042WD-I";
        recorder.serial = "DS-2CD2042WD-I20150718AACH517240817";
        recorder.deviceType = "IPCamera";
        recorder.addUser("admin", "OldPass123", "Administrator");
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        CloudServer.Camera porch = server.addCamera(account, "Porch", recorder.serial);
        server.deviceSupport.put(new JSONObject().put("hostname", "porch.local.").put("name", "Porch").put("manufacturer", "HIKVISION")
                .put("model", recorder.model).put("long_serial", recorder.serial).put("phoneid", recorder.serial).put("supported", true)
                .put("friendly_model_name", recorder.model).put("warnings", new JSONArray()));

        SignedIn.logIn("owner@pelvilor.example", "password1", ActivityDeviceList.class);
        ActivitySelectFunction menu = Robolectric.buildActivity(ActivitySelectFunction.class).setup().get();
        ActivityAccountMenu accountMenu = Screens.open(ActivityAccountMenu.class, Screens.tapRow(menu, menu.optionList, R.string.account));
        ActivityAccount plan = Screens.open(ActivityAccount.class, Screens.tapRow(accountMenu, accountMenu.optionList, R.string.my_plan));
        plan.findViewById(R.id.resetPasswordButton).performClick();
        ActivityResetPassword reset = Screens.open(ActivityResetPassword.class, Screens.nextScreen(plan, 1000));
        reset.findViewById(R.id.resetCameraPasswordButton).performClick();
        ActivityIPCameraChangePassword cameras = Screens.open(ActivityIPCameraChangePassword.class, Screens.nextScreen(reset, 1000));

        // The camera announces itself on the network that the DNS-SD stand-in plays; the screen browses for it.
        published = new DNSSDEmbedded().register("Porch", "_http._tcp", "porch.local.", recorder.port());
        assertTrue("the camera is not listed", Screens.waitFor(() -> cameras.cameraAdapter.getCount() == 1, 10000));
        View row = cameras.cameraAdapter.getView(0, null, cameras.deviceList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.toggle).getVisibility());
        ((Switch) row.findViewById(R.id.toggle)).performClick();
        cameras.findViewById(R.id.rightButtonHolder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ActivityResetPassword change = Screens.open(ActivityResetPassword.class, Screens.nextScreen(cameras, 1000));

        change.currentPasswordField.setText("OldPass123");
        change.newPasswordField.setText("NewPass456");
        change.repeatNewPasswordField.setText("NewPass456");
        change.findViewById(R.id.resetPasswordButton).performClick();
        assertTrue("the camera's password did not change", Screens.waitFor(() -> "NewPass456".equals(recorder.user("admin").password), 20000));
        assertTrue("no success message", Screens.waitFor(() -> change.dialogFragment != null
                && change.getString(R.string.password_successfully_changed_cameras).equals(change.dialogFragment.getArguments().getString("content")), 10000));
        // The camera's cloud app is given the camera's account, stream and new credentials.
        assertTrue(recorder.cloudConfig, recorder.cloudConfig.contains("deviceid=" + porch.host + "&streamname=" + porch.streamName));
        assertTrue(recorder.cloudConfig, recorder.cloudConfig.contains("isapi_user=admin&isapi_pass=NewPass456"));
    }
}
