package com.pelvilor.manythingviewer;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.addcamera.DiscoveryFragment;
import app.camera.setup.CameraListFragment;
import app.cloud.CloudNotFoundFragment;
import app.device.CameraDevice;
import app.dvr.AddDvrFragment;
import app.onvif.OnvifDevice;
import app.ui.BaseCameraActivity;
import app.ui.installtype.InstallTypeFragment;
import app.wrongaccount.WrongAccountFragment;
import cloud.pelrerix.UnlinkFragment;
import cloud.standin.CloudAdapter;
import cloud.standin.CloudServer;

import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDService;
import com.pelvilor.manythingviewer.Activities.ActivityAdvanced;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityNonCloudAdapterInstall;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.EnterCloudId.CustomSpinner;

import dialog.MessageDialogFragment;
import install.InstallFragment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding cameras from the function menu: a cloud adapter by its cloud ID, its cameras, a recorder by IP, unlinking; IP camera discovery. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private static final String EMAIL = "owner@pelvilor.example";
    private static final String PASSWORD = "password1";

    private CloudServer server;
    private CloudServer.Account account;
    private CloudAdapter adapter;
    /** The install screen that search opened last, so that a test can turn the phone. */
    private ActivityController<NetworkAgnosticActivity> installController;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        account = server.addAccount(EMAIL, PASSWORD);
        // A cloud adapter that no account has linked yet, with two cameras on its network whose logins it holds.
        adapter = new CloudAdapter("CA0012345").start();
        for (String ip : new String[]{"192.168.1.64", "192.168.1.65"}) {
            CloudAdapter.Device camera = adapter.add(ip);
            camera.name = "Camera " + ip;
            camera.model = "DS-2CD2143G0-I";
            camera.serial = "DS-2CD2143G0-I20200101AAWR" + ip.substring(10);
            camera.mac = "44:19:b6:00:00:" + ip.substring(11);
            camera.password = "secret12";
            camera.heldUsername = "admin";
            camera.heldPassword = "secret12";
        }
        server.addAdapter(adapter, null);
        server.deviceSupport.put(new JSONObject().put("manufacturer", "hikvision").put("model", "DS-2CD2143G0-I")
                .put("name", "Dome camera").put("friendly_model_name", "Dome camera").put("supported", true)
                .put("supported_ca", true).put("display", true).put("display_ca", true).put("warnings", new JSONArray()));
    }

    @After
    public void stopServer() {
        adapter.stop();
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, Screens.waitFor(condition, 20000));
        ShadowLooper.idleMainLooper();
    }

    /** Logs in and presses the function menu row with the label given; returns the screen that it opens. */
    private static Intent fromFunctionMenu(int label) throws InterruptedException {
        SignedIn.logIn(EMAIL, PASSWORD);
        ActivitySelectFunction menu = Robolectric.buildActivity(ActivitySelectFunction.class).setup().get();
        return Screens.tapRow(menu, menu.optionList, label);
    }

    /** Opens Install, types the cloud ID and searches, and waits for the screen that the answer leads to. */
    private NetworkAgnosticActivity search(String cloudId) throws InterruptedException {
        return search(fromFunctionMenu(R.string.install), cloudId);
    }

    private NetworkAgnosticActivity search(Intent installScreen, String cloudId) throws InterruptedException {
        installController = Robolectric.buildActivity(NetworkAgnosticActivity.class, installScreen).setup();
        NetworkAgnosticActivity install = installController.get();
        ShadowLooper.idleMainLooper();
        View screen = install.getCurrentFragment().getView();
        ((EditText) screen.findViewById(R.id.enterCloudId)).setText(cloudId);
        screen.findViewById(R.id.searchButtonHolder).performClick();
        waitFor("the search led nowhere", () -> install.getCurrentFragment() != null && install.getCurrentFragment().getView() != screen
                && install.getCurrentFragment().getView() != null);
        return install;
    }

    /** Links the adapter and continues to the install type, once the adapter has answered it. */
    private NetworkAgnosticActivity linkAndContinue() throws InterruptedException {
        return linkAndContinue(fromFunctionMenu(R.string.install));
    }

    private NetworkAgnosticActivity linkAndContinue(Intent installScreen) throws InterruptedException {
        NetworkAgnosticActivity install = search(installScreen, adapter.cloudId);
        assertTrue(install.getCurrentFragment() instanceof UnlinkFragment);
        install.getCurrentFragment().getView().findViewById(R.id.continueButtonHolder).performClick();
        waitFor("no install type", () -> install.getCurrentFragment() instanceof InstallTypeFragment
                && install.getCurrentFragment().getView() != null
                && install.getCurrentFragment().getView().findViewById(R.id.recorderButton).getVisibility() == View.VISIBLE);
        return install;
    }

    @Test
    public void cloudIdLinksAndShowsTheInstallType() throws Exception {
        NetworkAgnosticActivity install = linkAndContinue();
        assertEquals(account, server.adapter(adapter.cloudId).holder);
        View installType = install.getCurrentFragment().getView();
        assertEquals(View.VISIBLE, installType.findViewById(R.id.noRecorderButton).getVisibility());
        assertEquals(View.VISIBLE, installType.findViewById(R.id.onvifButton).getVisibility());
        // The recorder button keeps its label: the underlined add-by-IP message is not written over it.
        assertEquals(install.getString(R.string.install_dvr_nvr), text(installType, R.id.RecorderText));
        assertEquals(install.getString(R.string.cloud_adapter) + "\n (" + adapter.cloudId + ") ", text(installType, R.id.ca_test));
    }

    @Test
    public void unknownOrOtherAccountsCloudIdIsRefused() throws Exception {
        assertTrue(search("CA0099999").getCurrentFragment() instanceof CloudNotFoundFragment);
        server.adapter(adapter.cloudId).holder = server.addAccount("neighbour@pelvilor.example", "password2");
        Fragment wrongAccount = search(adapter.cloudId).getCurrentFragment();
        assertTrue(wrongAccount instanceof WrongAccountFragment);
        assertEquals(wrongAccount.getString(R.string.na_ca_wrong_account), text(wrongAccount.getView(), R.id.notFoundText));
    }

    @Test
    public void installIpCamerasListsTheAdaptersCamerasAndInstallsThoseSwitchedOn() throws Exception {
        // The adapter lacks the first camera's login and that of a camera last in the shadow's order; an ONVIF camera.
        adapter.network.get("192.168.1.64").heldPassword = null;
        CloudAdapter.Device locked = adapter.add("192.168.1.66");
        CloudAdapter.Device onvif = adapter.add("192.168.1.67");
        for (CloudAdapter.Device camera : new CloudAdapter.Device[]{locked, onvif}) {
            camera.model = "DS-2CD2143G0-I";
            camera.serial = "DS-2CD2143G0-I20200101AAWR" + camera.ip.substring(10);
            camera.mac = "44:19:b6:00:00:" + camera.ip.substring(10);
        }
        locked.password = "secret66";
        onvif.source = "onvif";
        onvif.password = onvif.heldPassword = "secret12";
        onvif.heldUsername = "admin";
        adapter.reportsLoginUnderWay = true; // each login first reported without its outcome
        NetworkAgnosticActivity install = linkAndContinue();
        install.getCurrentFragment().getView().findViewById(R.id.noRecorderButton).performClick();
        Map<String, View> rows = assertCamerasListed(install, 2);
        assertEquals(4, rows.size());
        assertTrue(((CameraDevice) rows.get("192.168.1.67").getTag()) instanceof OnvifDevice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the user waits: the scan's search is over

        rows.get("192.168.1.66").findViewById(R.id.toggle).performClick();
        for (String password : new String[]{"wrong666", "secret66"}) {
            typeLogin(install, password);
        }
        press(install.headerView.rightButtonHolder); // Install, while the adapter logs in to it
        assertEquals(install.getString(R.string.please_wait) + "\n\n" + install.getString(R.string.please_wait_authentication), lastMessage(install));
        lastDialog(install).getView().findViewById(R.id.ok).performClick();
        waitFor("the camera did not reach the channel list", () -> install.getCurrentFragment() instanceof CameraListFragment);
        assertEquals("secret66", locked.heldPassword);

        // Its channel is on, as the adapter that has logged in to it reports it. Switched off there, the camera is off; after
        // Done, the adapter's new search finds it logged in, and it is on again. Install then takes the cameras switched on.
        RecyclerView channels = install.getCurrentFragment().getView().findViewById(R.id.cameraList);
        CameraDevice typed = ((CameraListFragment) install.getCurrentFragment()).device;
        Screens.row(channels, 0).findViewById(R.id.toggle).performClick();
        assertFalse(typed.checked);
        String serial = "DS-2CD2143G0-I20200101AAWR";
        InstallFragment progress = doneAndInstall(install, Set.of(serial + "65@01-CA", serial + "66@01-CA", serial + "67-CA"), 60000);
        progress.continueButtonHolder.performClick();
        ActivityDeviceList list = Screens.open(ActivityDeviceList.class, Screens.nextScreen(install, 5000));
        waitFor("the device list did not show them", () -> DeviceListTest.rows(list).size() == 3);

        // A second scan through the same adapter, from the device list's home icon: the installed cameras read
        // "Installed", the one left off is ready to install. Switched on and installed, it joins them.
        list.findViewById(R.id.backButtonHolder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // home
        ActivitySelectFunction menu = Screens.open(ActivitySelectFunction.class, Screens.nextScreen(list, 1000));
        NetworkAgnosticActivity again = linkAndContinue(Screens.tapRow(menu, menu.optionList, R.string.install));
        again.getCurrentFragment().getView().findViewById(R.id.noRecorderButton).performClick();
        waitFor("not every camera was listed", () -> again.getCurrentFragment() instanceof DiscoveryFragment && again.getCurrentFragment().getView() != null
                && ((DiscoveryFragment) again.getCurrentFragment()).getDevices().size() == 4);
        rows = assertCamerasListed(again, 0, 3);
        assertEquals(4, rows.size());
        for (String ip : new String[]{"192.168.1.65", "192.168.1.66", "192.168.1.67"}) {
            assertTrue(ip + ": " + text(rows.get(ip), R.id.statusText), text(rows.get(ip), R.id.statusText).startsWith(again.getString(R.string.installed)));
        }
        rows.get("192.168.1.64").findViewById(R.id.toggle).performClick();
        typeLogin(again, "secret12");
        waitFor("the camera did not reach the channel list", () -> again.getCurrentFragment() instanceof CameraListFragment);
        // A camera at Hikvision's default address is given 90 seconds to start.
        doneAndInstall(again, Set.of(serial + "64@01-CA", serial + "65@01-CA", serial + "66@01-CA", serial + "67-CA"), 150000);
    }

    /**
     * Presses Done on the channel list, waits for the adapter's new search to switch on one camera for each phone id
     * given, and installs them: the install ends in success, the account lists exactly those phone ids and the adapter
     * streams each of them. Returns the install's progress screen.
     */
    private InstallFragment doneAndInstall(NetworkAgnosticActivity install, Set<String> phoneIds, long timeoutMs) throws InterruptedException {
        press(install.headerView.backButtonHolder); // Done
        waitFor("the adapter's search did not switch the cameras on", () -> install.getCurrentFragment() instanceof DiscoveryFragment
                && ((DiscoveryFragment) install.getCurrentFragment()).getDevices().stream().filter(camera -> camera.checked).count() == phoneIds.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        InstallFragment progress = pressInstall(install);
        assertTrue("the install did not end", Screens.waitFor(() -> progress.continueButtonHolder.getVisibility() == View.VISIBLE, timeoutMs));
        assertEquals(install.getString(R.string.install_complete), progress.statusText.getText().toString());
        assertEquals(phoneIds, account.devices.values().stream().filter(camera -> camera.listed).map(camera -> camera.phoneId).collect(Collectors.toSet()));
        assertEquals(account.devices.values().stream().filter(camera -> camera.listed).map(camera -> camera.uidd).collect(Collectors.toSet()),
                adapter.network.values().stream().flatMap(camera -> camera.streams.values().stream()).collect(Collectors.toSet()));
        return progress;
    }

    /** Presses Install as a user does: while the screen asks to wait, closes its message and presses again. */
    private static InstallFragment pressInstall(NetworkAgnosticActivity install) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(500)) {
            press(install.headerView.rightButtonHolder);
            if (install.getCurrentFragment() instanceof InstallFragment || System.currentTimeMillis() > end) {
                return (InstallFragment) install.getCurrentFragment();
            }
            lastDialog(install).getView().findViewById(R.id.ok).performClick();
        }
    }

    /** Waits for the next login that the screen asks for and answers it with the password given. */
    private static void typeLogin(NetworkAgnosticActivity install, String password) throws InterruptedException {
        MessageDialogFragment asked = lastDialog(install);
        waitFor("no login asked", () -> lastDialog(install) != asked
                && install.getString(R.string.login_required).equals(lastDialog(install).getArguments().getString("title")));
        ((EditText) lastDialog(install).getView().findViewById(R.id.passwordEditText)).setText(password);
        lastDialog(install).getView().findViewById(com.daasuu.bl.R.id.right).performClick();
    }

    private static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onvifCamerasListsTheAdaptersCameras() throws Exception {
        NetworkAgnosticActivity install = linkAndContinue();
        install.getCurrentFragment().getView().findViewById(R.id.onvifButton).performClick();
        assertEquals(Set.of("192.168.1.64", "192.168.1.65"), assertCamerasListed(install, 2).keySet());
    }

    private static Map<String, View> assertCamerasListed(NetworkAgnosticActivity install, int ready) throws InterruptedException {
        return assertCamerasListed(install, ready, 0);
    }

    /**
     * Waits for the adapter's cameras on the list, the numbers given ready to install and installed, each shown by its
     * model and no popup over them; returns their rows by IP address.
     */
    private static Map<String, View> assertCamerasListed(NetworkAgnosticActivity install, int ready, int installed) throws InterruptedException {
        String readyText = install.getString(R.string.ready_to_install);
        String installedText = install.getString(R.string.installed);
        waitFor("the adapter's cameras were not listed", () -> install.getCurrentFragment() instanceof DiscoveryFragment
                && install.getCurrentFragment().getView() != null && ((DiscoveryFragment) install.getCurrentFragment()).getDevices()
                .stream().filter(camera -> readyText.equals(camera.getInstallDetail())).count() == ready
                && ((DiscoveryFragment) install.getCurrentFragment()).getDevices().stream()
                .filter(camera -> camera.getInstallDetail().startsWith(installedText)).count() == installed);
        RecyclerView list = install.getCurrentFragment().getView().findViewById(R.id.cameraList);
        Screens.layOut(list);
        Map<String, View> rows = new HashMap<>();
        int shownReady = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((CameraDevice) row.getTag()).shadowKeyText, row);
            assertTrue(text(row, R.id.model), text(row, R.id.model).endsWith("Dome camera"));
            if (readyText.equals(text(row, R.id.statusText))) shownReady++;
        }
        assertEquals(ready, shownReady);
        assertNull("a popup over the list", lastDialog(install));
        return rows;
    }

    /** Taps the install type's recorder button and picks a Hikvision DVR/NVR (user "admin") on the add by IP form that it opens. */
    private static View hikvisionRecorderForm(NetworkAgnosticActivity install) throws InterruptedException {
        install.getCurrentFragment().getView().findViewById(R.id.recorderButton).performClick();
        waitFor("no add by IP screen", () -> install.getCurrentFragment() instanceof AddDvrFragment && install.getCurrentFragment().getView() != null);
        View form = install.getCurrentFragment().getView();
        ((CustomSpinner) form.findViewById(R.id.spinner)).setSelection(0);
        return form;
    }

    @Test
    public void recorderByIpIsRefusedWithAnEmptyFieldAndReachesTheCameraList() throws Exception {
        CloudAdapter.Device recorder = adapter.add("192.168.1.70");
        recorder.deviceType = "NVR";
        recorder.model = "DS-7608NI-K2";
        recorder.channels = 2;
        recorder.password = "recorder9";
        server.deviceSupport.put(new JSONObject().put("manufacturer", "hikvision").put("model", "DS-7608NI-K2")
                .put("friendly_model_name", "8 channel recorder").put("supported", true).put("supported_ca", true));
        NetworkAgnosticActivity install = linkAndContinue();
        View form = hikvisionRecorderForm(install);
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("recorder9");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(install.getString(R.string.please_complete_all_fields), lastMessage(install));
        assertNull(recorder.heldPassword);

        ((EditText) form.findViewById(R.id.ipAddressEditText)).setText("192.168.1.70");
        form.findViewById(R.id.addDVRContinueButton).performClick();
        waitFor("the recorder did not reach the camera list", () -> install.getCurrentFragment() instanceof CameraListFragment);
        assertEquals("recorder9", recorder.heldPassword);
        assertEquals(2, ((CameraListFragment) install.getCurrentFragment()).cameraList.size());
    }

    @Test
    public void tooLongPasswordMessageDoesNotStayWithDeadButtonsWhenThePhoneTurns() throws Exception {
        NetworkAgnosticActivity install = linkAndContinue();
        View form = hikvisionRecorderForm(install);
        ((EditText) form.findViewById(R.id.ipAddressEditText)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("recorder-password"); // 17 characters: the screen takes 15 at most
        form.findViewById(R.id.addDVRContinueButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(install.getString(R.string.na_password_too_long), lastMessage(install));
        // The person turns the phone while the message shows, then presses its OK if it is still there.
        installController.recreate();
        ShadowLooper.idleMainLooper();
        MessageDialogFragment message = lastDialog(installController.get());
        if (showing(message)) {
            message.getView().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse("the message stays, its OK does nothing", showing(lastDialog(installController.get())));
    }

    private static boolean showing(MessageDialogFragment message) {
        return message != null && message.getDialog() != null && message.getDialog().isShowing();
    }

    @Test
    public void unlinkingFreesTheAdapterAndClearsIt() throws Exception {
        NetworkAgnosticActivity install = search(adapter.cloudId);
        install.getCurrentFragment().getView().findViewById(R.id.unlinkButtonHolder).performClick();
        ShadowLooper.idleMainLooper();
        lastDialog(install).getView().findViewById(com.daasuu.bl.R.id.right).performClick(); // "Warning": go on
        waitFor("no unlink success", () -> lastDialog(install) != null
                && install.getString(R.string.na_unlink_success).equals(lastDialog(install).getArguments().getString("title")));
        assertNull(server.adapter(adapter.cloudId).holder);
        assertNull(adapter.network.get("192.168.1.64").heldPassword);
    }

    @Test
    public void discoveredCameraIsListed() throws Exception {
        server.deviceSupport.put(new JSONObject().put("hostname", "frontdoor.local.").put("name", "Front door")
                .put("manufacturer", "hikvision").put("model", "DS-2CD2143G0-I").put("supported", true).put("display", true)
                .put("friendly_model_name", "Dome camera").put("warnings", new JSONArray()));
        // The camera announces itself on the network that the DNS-SD stand-in plays.
        DNSSDService published = new DNSSDEmbedded().register("Front door", "_http._tcp", "frontdoor.local.", 80);
        try {
            // The host's part: the phone is on Wi-Fi, which the Advanced menu asks for.
            Screens.onWifi();
            ActivityAdvanced advanced = Robolectric.buildActivity(ActivityAdvanced.class, fromFunctionMenu(R.string.advanced)).setup().get();
            ActivityNonCloudAdapterInstall nonCloud = Screens.open(ActivityNonCloudAdapterInstall.class,
                    Screens.tapRow(advanced, advanced.optionList, R.string.non_cloud_adapter_install));
            ActivityIPCameraDiscovery discovery = Screens.open(ActivityIPCameraDiscovery.class,
                    Screens.tapRow(nonCloud, nonCloud.optionList, R.string.install_ip_cameras));
            waitFor("the camera was not listed", () -> discovery.visibleCameras.size() == 1);
            assertEquals("Front door", discovery.visibleCameras.get(0).name);
            assertTrue(discovery.visibleCameras.get(0).selected);
        } finally {
            published.stop();
        }
    }

    private static MessageDialogFragment lastDialog(BaseCameraActivity screen) {
        ShadowLooper.idleMainLooper();
        MessageDialogFragment last = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageDialogFragment) last = (MessageDialogFragment) fragment;
        }
        return last;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastMessage(BaseCameraActivity screen) {
        return lastDialog(screen).getArguments().getString("msg");
    }
}
