package com.pelvilor.manythingviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.devices2.DeviceListAdapter.DeviceViewHolder;
import app.ui.BaseCameraActivity;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityCameraTags;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivitySelectDevice;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device list after a log in: the cameras by name, refresh, hide, delete, cloud and HDMI toggles, opening a camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private CloudServer server;
    private CloudServer.Account account;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        account = server.addAccount("owner@pelvilor.example", "password1");
    }

    @After
    public void stopServer() {
        server.stop();
        // The account singleton outlives the test: what one test hides stays hidden otherwise.
        AccountManager.instance.hiddenDeviceIds.clear();
        AccountManager.instance.saveHiddenIds();
    }

    /** Logs in on the log in screen and opens the device list that it starts, once it shows the cameras. */
    private ActivityDeviceList openDeviceList() throws Exception {
        ActivityLogIn logIn = Robolectric.buildActivity(ActivityLogIn.class).setup().get();
        logIn.usernameField.setText("owner@pelvilor.example");
        logIn.passwordField.setText("password1");
        logIn.loginClick(null);
        Intent next = Screens.nextScreen(logIn, 10000);
        assertEquals(ActivityDeviceList.class.getName(), next.getComponent().getClassName());
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, next).setup().get();
        waitFor(() -> rows(list).size() == cameras() && statusKnown());
        return list;
    }

    private int cameras() {
        return (int) account.devices.values().stream().filter(camera -> camera.listed).count();
    }

    private static boolean statusKnown() {
        for (CameraDevice device : AccountManager.instance.visibleDevices) {
            if (device.statusCode == 0) return false;
        }
        return true;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", Screens.waitFor(condition, 10000));
        ShadowLooper.idleMainLooper();
    }

    /** The camera rows that the list shows, laid out as on a screen. */
    static List<DeviceViewHolder> rows(ActivityDeviceList list) {
        RecyclerView view = list.deviceListView;
        Screens.layOut(view);
        List<DeviceViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof DeviceViewHolder) rows.add((DeviceViewHolder) holder);
        }
        return rows;
    }

    private static List<String> names(ActivityDeviceList list) {
        List<String> names = new ArrayList<>();
        for (DeviceViewHolder row : rows(list)) {
            // The list mode shows the name under the status.
            names.add(row.stateText.getText().toString());
        }
        return names;
    }

    /** Presses a button of the dialog on screen: "left" or "right". */
    private static void press(BaseCameraActivity screen, String side) throws InterruptedException {
        waitFor(() -> screen.dialogFragment != null && screen.dialogFragment.content != null);
        PopupDialogFragment dialog = screen.dialogFragment;
        dialog.content.findViewById("left".equals(side) ? com.daasuu.bl.R.id.left : com.daasuu.bl.R.id.right).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsTheCamerasByName() throws Exception {
        server.addCamera(account, "Front door");
        server.addCamera(account, "Garden");
        ActivityDeviceList list = openDeviceList();
        assertEquals(List.of("Front door", "Garden"), names(list));
    }

    @Test
    public void pullingTheListReloadsIt() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        ActivityDeviceList list = openDeviceList();
        front.name = "Porch";
        server.addCamera(account, "Garage");
        // A pull on the list calls its refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.listSwipeRefresh)).onRefresh();
        waitFor(() -> names(list).equals(List.of("Porch", "Garage")));
    }

    /** Long press opens edit mode; the row's remove button then asks to hide or delete. */
    private static void pressRemove(ActivityDeviceList list, int row) {
        rows(list).get(row).container.performLongClick();
        rows(list).get(row).removeButton.performClick();
    }

    @Test
    public void hiddenCameraLeavesTheList() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        server.addCamera(account, "Garden");
        ActivityDeviceList list = openDeviceList();
        pressRemove(list, 0);
        press(list, "left");
        waitFor(() -> names(list).equals(List.of("Garden")));
        assertTrue(AccountManager.instance.hiddenDeviceIds.contains(front.host));
        assertTrue(account.devices.containsKey(front.uidd));
    }

    @Test
    public void removeActsOnThePressedRowOnceACameraIsHidden() throws Exception {
        server.addCamera(account, "Front door");
        CloudServer.Camera garden = server.addCamera(account, "Garden");
        server.addCamera(account, "Garage");
        ActivityDeviceList list = openDeviceList();
        pressRemove(list, 0);
        press(list, "left");
        waitFor(() -> names(list).equals(List.of("Garden", "Garage")));
        rows(list).get(0).removeButton.performClick();
        press(list, "left");
        waitFor(() -> names(list).equals(List.of("Garage")));
        assertTrue(AccountManager.instance.hiddenDeviceIds.contains(garden.host));
    }

    @Test
    public void onlyAnOfflineCameraIsDeleted() throws Exception {
        CloudServer.Camera online = server.addCamera(account, "Front door");
        CloudServer.Camera offline = server.addCamera(account, "Garden");
        offline.status = "OFFLINE";
        ActivityDeviceList list = openDeviceList();
        pressRemove(list, 0);
        press(list, "right");
        press(list, "right");
        waitFor(() -> list.getString(R.string.only_offline_deleted).equals(list.dialogFragment.getArguments().getString("content")));
        assertTrue(account.devices.containsKey(online.uidd));

        rows(list).get(1).removeButton.performClick();
        press(list, "right");
        press(list, "right");
        waitFor(() -> !account.devices.containsKey(offline.uidd) && names(list).equals(List.of("Front door")));
    }

    @Test
    public void cloudRecordingFollowsThePlanLimit() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        CloudServer.Camera garden = server.addCamera(account, "Garden");
        ActivityDeviceList list = openDeviceList();
        rows(list).get(0).cloudIcon.performClick();
        waitFor(() -> front.cloudRecording && AccountManager.instance.visibleDevices.get(0).audioEnabled);
        // The free plan records one camera: the second is refused and stays off.
        rows(list).get(1).cloudIcon.performClick();
        waitFor(() -> list.getString(R.string.cloud_limit_reached).equals(list.dialogFragment.getArguments().getString("title")));
        assertFalse(garden.cloudRecording);
        assertFalse(AccountManager.instance.visibleDevices.get(1).audioEnabled);
    }

    @Test
    public void recordingCameraAsksBeforeCloudRecordingStops() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        front.cloudRecording = true;
        ActivityDeviceList list = openDeviceList();
        rows(list).get(0).cloudIcon.performClick();
        press(list, "right");
        waitFor(() -> !front.cloudRecording);
    }

    @Test
    public void rowButtonsActOnTheirOwnCameraWhenASearchIsTyped() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        server.addCamera(account, "Garden");
        CloudServer.Camera garage = server.addCamera(account, "Garage");
        ActivityDeviceList list = openDeviceList();
        list.cameraSearchView.setQuery("Garage", false);
        waitFor(() -> names(list).equals(List.of("Garage")));
        rows(list).get(0).cloudIcon.performClick();
        waitFor(() -> garage.cloudRecording);
        assertFalse(front.cloudRecording);
        rows(list).get(0).moveButton.performClick();
        // The settings screen opens once the camera's settings have loaded, after other screens the list starts.
        Intent next = Screens.nextScreen(list, 10000);
        while (next != null && !ActivitySettingsNew.class.getName().equals(next.getComponent().getClassName())) {
            next = Screens.nextScreen(list, 10000);
        }
        Screens.assertOpened(ActivitySettingsNew.class, next);
        assertEquals("Garage", BaseCameraActivity.currentDevice.username);
    }

    @Test
    public void scrollPollsTheShownCamerasWhenASearchIsTyped() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        CloudServer.Camera garage = server.addCamera(account, "Garage");
        ActivityDeviceList list = openDeviceList();
        list.cameraSearchView.setQuery("Garage", false);
        waitFor(() -> names(list).equals(List.of("Garage")));
        // A finger drags the list; the list polls the cameras that it shows every 30 s.
        list.deviceListView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 100, 0));
        list.deviceListView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 540, 400, 0));
        list.deviceListView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 540, 400, 0));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> garage.tasks.contains("motionthumbscommand"));
        assertFalse(front.tasks.contains("motionthumbscommand"));
    }

    @Test
    public void hdmiOutputIsTurnedOn() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        front.hdmiEnabled = 0;
        ActivityDeviceList list = openDeviceList();
        // The icon shows once the camera's details have loaded.
        waitFor(() -> rows(list).get(0).hdmiIcon.getVisibility() == View.VISIBLE);
        rows(list).get(0).hdmiIcon.performClick();
        press(list, "right");
        waitFor(() -> front.hdmiEnabled == 1);
    }

    @Test
    public void cameraIsRenamedOnItsStreamScreen() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        ActivityDeviceList list = openDeviceList();
        rows(list).get(0).container.performClick();
        ActivityCoverFlowStream stream = Robolectric.buildActivity(ActivityCoverFlowStream.class, Screens.nextScreen(list, 3000)).setup().get();
        stream.headerView.rightButtonHolder2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        stream.headerView.titleEdit.setText("Porch");
        stream.headerView.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Porch".equals(front.name) && !stream.headerView.titleEdit.isEnabled()); // saved, and out of edit mode
    }

    @Test
    public void choosingACameraOpensItsStream() throws Exception {
        server.addCamera(account, "Front door");
        server.addCamera(account, "Garden");
        ActivityDeviceList list = openDeviceList();
        rows(list).get(1).container.performClick();
        Intent next = Screens.nextScreen(list, 3000);
        assertEquals(ActivityCoverFlowStream.class.getName(), next.getComponent().getClassName());
        assertEquals("Garden", BaseCameraActivity.currentDevice.username);
    }

    @Test
    public void tappingACameraOnTheSelectScreenOpensItsStream() throws Exception {
        server.addCamera(account, "Front door");
        server.addCamera(account, "Garden");
        openDeviceList();
        ActivitySelectDevice select = Robolectric.buildActivity(ActivitySelectDevice.class).setup().get();
        Screens.tap(select.subscriberList, 1);
        Intent next = Screens.nextScreen(select, 3000);
        assertEquals(ActivityCoverFlowStream.class.getName(), next.getComponent().getClassName());
        assertEquals("Garden", BaseCameraActivity.currentDevice.username);
    }

    @Test
    public void addedTagIsStoredOnTheServer() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        openDeviceList();
        BaseCameraActivity.currentDevice = AccountManager.instance.visibleDevices.get(0);
        ActivityCameraTags tags = Robolectric.buildActivity(ActivityCameraTags.class).setup().get();
        tags.headerActionListener.onAction();
        waitFor(() -> tags.dialogFragment != null && tags.dialogFragment.content != null);
        ((EditText) tags.dialogFragment.content.findViewById(R.id.tagEditText)).setText("Outdoor");
        press(tags, "left");
        waitFor(() -> front.tags.toString().equals("[\"Outdoor\"]"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's width, on which the swiped row stays partly in sight
    public void swipedTagIsDeletedWithItsDeleteButton() throws Exception {
        CloudServer.Camera front = server.addCamera(account, "Front door");
        front.tags.put("Outdoor");
        front.permissions.put("a"); // the account administers it: its tags are swiped to delete or edit
        openDeviceList();
        BaseCameraActivity.currentDevice = AccountManager.instance.visibleDevices.get(0);
        ActivityCameraTags tags = Robolectric.buildActivity(ActivityCameraTags.class).setup().get();
        RecyclerView list = tags.subscribersRecyclerView;
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(1); // the tag's row, under the header
        float y = row.getTop() + row.getHeight() / 2f, width = list.getWidth();
        // A finger swipes the row to the left; the list, once drawn, shows the row's buttons beside it.
        touch(list, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        touch(list, MotionEvent.ACTION_MOVE, width * 0.5f, y);
        touch(list, MotionEvent.ACTION_MOVE, width * 0.1f, y);
        touch(list, MotionEvent.ACTION_UP, width * 0.1f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // A tap on Delete, the rightmost button, then OK on the dialog that it shows.
        touch(list, MotionEvent.ACTION_DOWN, width - 10, y);
        touch(list, MotionEvent.ACTION_UP, width - 10, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(tags, "right");
        waitFor(() -> front.tags.length() == 0);
    }

    /** A finger's touch at x, y of the list, given on the screen as its parent hands it on. */
    private static void touch(View list, int action, float x, float y) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        event.offsetLocation(-at[0], -at[1]);
        list.dispatchTouchEvent(event);
    }
}
