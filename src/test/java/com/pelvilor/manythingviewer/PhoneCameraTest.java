package com.pelvilor.manythingviewer;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import app.account.AccountManager;
import app.account.DeviceInfo;
import app.stream.MetadataUploader;
import app.ui.BaseCameraActivity;
import cloud.standin.CloudServer;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone as a camera, from the function menu, and a second phone that views it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCameraTest {
    private CloudServer server;
    private ActivityController<ActivityCamera> cameraScreen;
    private ActivityController<ActivityCoverFlowStream> streamScreen;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
    }

    @After
    public void stopServer() {
        if (cameraScreen != null) {
            closeCamera();
        }
        if (streamScreen != null) {
            streamScreen.pause().stop().destroy();
        }
        server.stop();
        AccountManager.instance.prefsEditor.clear().commit();
        ActivityPelvilorActivity.launchState = 0;
    }

    /** The camera screen goes: Robolectric destroys no surface, so the test tells the screen's surface callbacks. */
    private void closeCamera() {
        ActivityCamera camera = cameraScreen.get();
        for (SurfaceHolder.Callback callback : shadowOf(camera.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(camera.surfaceView.getHolder());
        }
        cameraScreen.pause().stop().destroy();
        cameraScreen = null;
    }

    /**
     * A second of the phone camera with the frame that its preview shows: the ticker sleeps a real second, which
     * Robolectric's clock does not reach, so the test wakes it once the motion thread has scored the frame.
     */
    private static void second(ActivityCamera camera, Bitmap frame) throws InterruptedException {
        camera.surfaceView.w.onFrameAvailable(frame);
        shadowOf(camera.workerHandler.getLooper()).idle();
        int ticks = camera.ticker.saveTicks;
        while (camera.ticker.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        camera.ticker.interrupt();
        while (camera.ticker.saveTicks == ticks) Thread.sleep(1);
    }

    /** The last per-second motion level in the levels that the phone uploaded, or -1. */
    private static int lastLevel(CloudServer.Account account) {
        for (int i = account.metadata.size() - 1; i >= 0; i--) {
            JSONObject levels = account.metadata.get(i).optJSONObject("interval_data");
            if (levels != null) return levels.optJSONArray("video").optInt(levels.optJSONArray("video").length() - 1);
        }
        return -1;
    }

    /** Opens the event of the row and shares its picture: the red level at the centre of the still shared. */
    private int sharedStill(ListView events, int row) throws Exception {
        events.performItemClick(events.getChildAt(row), row, 0);
        ActivityController<ActivityEventFlow> event = Robolectric.buildActivity(ActivityEventFlow.class,
                EventScreenTest.opened(streamScreen.get(), ActivityEventFlow.class.getName())).setup();
        event.get().findViewById(R.id.share).performClick();
        event.get().sharePictureText.performClick();
        BufferedImage still = ImageIO.read(new ByteArrayInputStream(EventScreenTest.sharedFile(event.get())));
        event.pause().stop().destroy();
        return still.getRGB(still.getWidth() / 2, still.getHeight() / 2) >> 16 & 0xff;
    }

    @Test
    public void phoneCameraEventReachesASecondViewer() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        // The phone's part: its id, a back camera, Wi-Fi, free storage, a screen brightness, and the
        // camera, microphone and storage permissions that the person grants.
        Application phone = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(phone.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-one");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(phone.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(phone.getDir("pelvilorMeta", 0), 1 << 20, 1 << 19, 1 << 19);
        Settings.System.putInt(phone.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        shadowOf(phone).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With no cameras yet, log in opens the function menu; its red button opens the phone's camera.
        ActivitySelectFunction menu = Robolectric.buildActivity(ActivitySelectFunction.class,
                SignedIn.logIn("owner@pelvilor.example", "password1", ActivitySelectFunction.class)).setup().get();
        shadowOf((View) menu.findViewById(R.id.redButton)).checkedPerformClick();
        cameraScreen = Robolectric.buildActivity(ActivityCamera.class, Screens.nextScreen(menu, 3000)).setup();
        ActivityCamera camera = cameraScreen.get();
        // Robolectric creates no surface: the test tells the screen's surface callbacks that it was created.
        for (SurfaceHolder.Callback callback : shadowOf(camera.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.surfaceView.getHolder());
        }
        View record = camera.findViewById(R.id.recordButtonLayout);
        record.performClick();
        CloudServer.Camera device = account.findByPhoneId("cctv/phone-one");
        assertTrue("the phone's session made no camera", Screens.waitFor(() -> device.listed && device.session == ActivityCamera.sessionId, 30000));

        // The stand-in surface reads back no frames: the test hands its own to the callback that the screen set, a
        // second apart: a still room, something moving across it (the room and a light frame in turn), the still room.
        Bitmap room = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        room.eraseColor(Color.GRAY);
        Bitmap light = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.WHITE);
        Bitmap dark = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        for (int i = 0; i < 10; i++) second(camera, room);
        assertFalse("a still room made an alert", ActivityCamera.alertActive);
        for (int i = 0; i < 25; i++) second(camera, i % 2 == 0 ? light : room);
        assertTrue("motion kept no alert going", ActivityCamera.alertActive);
        assertTrue("the alert's start did not reach the server while recording", Screens.waitFor(() -> !device.alerts.isEmpty(), 30000));
        JSONObject start = new JSONObject(device.alerts.get(0).getString("startval"));
        assertEquals("start", start.getString("e"));
        assertEquals("motion", start.getString("t"));
        int quiet = 0;
        while (ActivityCamera.alertActive && quiet < 30) {
            second(camera, room);
            quiet++;
        }
        assertTrue("the alert ended " + quiet + " s after the room went still", quiet >= 19 && quiet <= 23);
        for (int i = 0; i < 30; i++) second(camera, room);
        assertTrue("no level 0 uploaded for the still room", Screens.waitFor(() -> lastLevel(account) == 0, 30000));
        // Something else, a dark frame, moves, and recording stops during its alert. An alert's id is its start in
        // seconds, and the woken ticks outrun the clock: the test lets a second pass first.
        long first = device.alerts.get(0).getLong("id");
        Screens.waitFor(() -> System.currentTimeMillis() / 1000 > first, 2000);
        for (int i = 0; i < 3; i++) second(camera, i % 2 == 0 ? dark : room);
        record.performClick();
        boolean stopped = Screens.waitFor(() -> {
            synchronized (server) {
                return device.alerts.size() == 2 && device.stills.size() == 2 && account.metadata.toString().split("\"end\":\\d+,\"e\":\"stop\"").length == 3;
            }
        }, 30000);
        synchronized (server) {
            assertTrue("the second alert's stop did not reach the server: alerts " + device.alerts + ", stills at " + device.stills.keySet()
                    + ", metadata " + account.metadata, stopped);
        }
        closeCamera();

        // A second phone logs in to the same account: it lists the phone and shows its event.
        Settings.Secure.putString(phone.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-two");
        SignedIn.pointAt(server);
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class,
                SignedIn.logIn("owner@pelvilor.example", "password1", ActivityDeviceList.class)).setup().get();
        assertTrue("the viewer lists no camera", Screens.waitFor(() -> DeviceListTest.rows(list).size() == 1, 10000));
        assertEquals(device.name, DeviceListTest.rows(list).get(0).stateText.getText().toString());
        DeviceListTest.rows(list).get(0).container.performClick();
        streamScreen = Robolectric.buildActivity(ActivityCoverFlowStream.class, Screens.nextScreen(list, 3000)).setup();
        ListView events = streamScreen.get().findViewById(R.id.listView);
        assertTrue("events listed", Screens.waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2, 10000));
        // Newest first: the event that the stop ended keeps its motion score.
        DeviceInfo last = (DeviceInfo) BaseCameraActivity.currentDevice.events.get(0);
        assertEquals(device.alerts.get(1).getLong("id"), last.fileSize);
        assertEquals("motion", last.mimeType);
        assertNotEquals("0", last.path);
        // Each event's screen shares its own still, the frame that started its alert: the dark one, then the light one.
        EventScreenTest.forgetShareFolders();
        assertEquals(0, sharedStill(events, 0), 8);
        assertEquals(255, sharedStill(events, 1), 8);
    }

    /** Events that the phone writes out faster than a millisecond apart are each kept for upload. */
    @Test
    public void eventsWrittenInOneMillisecondAreAllQueued() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDir("pelvilorMeta", 0), 1 << 20, 1 << 19, 1 << 19);
        MetadataUploader uploader = MetadataUploader.instance;
        for (int i = 0; i < 50; i++) uploader.queueEvent(uploader.eventBuilder.newEvent("burst"), true);
        int kept = 0;
        for (File file : MetadataUploader.getMetaDir("metadata").listFiles()) {
            kept += new String(uploader.readFileBytes(file.getPath())).split("\"burst\"").length - 1;
        }
        uploader.poller.running = false;
        uploader.clearQueues(true);
        assertEquals(50, kept);
    }
}
