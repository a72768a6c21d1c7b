package com.pelvilor.manythingviewer;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.AccountManager;
import app.account.DeviceInfo;
import app.account.ImageLoaderHolder;
import app.account.PopupDialogFragment;
import app.devices2.ClipListAdapter;
import app.ui.BaseCameraActivity;
import cloud.standin.CloudServer;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityImageViewer;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.cctv.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import veg.mediaplayer.sdk.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live screen of a camera, opened as the device list opens it, its events and the still viewer. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private CloudServer server;
    private ActivityController<ActivityCoverFlowStream> controller;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // Statics and the account's preferences outlive the test.
        AccountManager.instance.prefsEditor.remove("canShowEventPopUp").commit();
        ActivityPelvilorActivity.launchState = 0;
    }

    /** Logs in as the app's screens do and opens the live screen of the account's first camera. */
    private ActivityCoverFlowStream openLiveScreen(String email, String password) {
        AccountManager.instance.loginMode = 1;
        AccountManager.instance.email = email;
        AccountManager.instance.password = password;
        assertTrue("log in failed", AccountManager.instance.login());
        // As the launcher and the device list do: all cameras, then their servers.
        AccountManager.instance.selectAllCameras();
        AccountManager.instance.refreshDeviceInfo();
        BaseCameraActivity.currentDevice = AccountManager.instance.devices.get(0);
        // The launcher has run (it marks the start), so the screen is not sent back to it.
        ActivityPelvilorActivity.launchState = 1;
        controller = Robolectric.buildActivity(ActivityCoverFlowStream.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The clock moves with the wait, so the screen's frames (and what waits for them) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void liveScreenShowsTheCamerasNameStatusAndStill() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        camera.stillMode = "stills";
        ActivityCoverFlowStream screen = openLiveScreen("owner@pelvilor.example", "password1");
        TextView status = screen.findViewById(R.id.statusText);
        String stills = screen.getString(R.string.live_stills);
        assertTrue("status: " + status.getText(), waitFor(() -> stills.contentEquals(status.getText()), 10000));
        assertEquals("Front door", screen.headerView.titleEdit.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView1).getVisibility());
    }

    /** The width of the bitmap that the view shows, or 0. */
    private static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void stillsCameraShowsEachNewStill() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        camera.stillMode = "stills";
        // Told apart by their sizes: the thumbnail, then two stills.
        server.setThumbnail(camera, jpeg(32, 24));
        server.setStill(camera, jpeg(40, 30));
        ActivityCoverFlowStream screen = openFromDeviceList();
        ImageView image = screen.findViewById(R.id.imageView1);
        assertTrue("shown: " + shownWidth(image), waitFor(() -> shownWidth(image) == 40, 10000));
        server.setStill(camera, jpeg(64, 48));
        assertTrue("shown: " + shownWidth(image), waitFor(() -> shownWidth(image) == 64, 10000));
    }

    @Test
    public void eventsTabListsTheServersEventsAndOpensOne() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        long now = System.currentTimeMillis();
        server.addEvent(camera, now - 20 * 60000, now - 19 * 60000, "motion");
        server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion");
        ActivityCoverFlowStream screen = openLiveScreen("owner@pelvilor.example", "password1");
        ListView list = screen.findViewById(R.id.listView);
        assertTrue("events listed: " + list.getCount(), waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Newest first: the server names an event by its start in seconds.
        assertEquals((now - 10 * 60000) / 1000, ((DeviceInfo) BaseCameraActivity.currentDevice.events.get(0)).fileSize);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Screens.nextScreen(screen, 2000);
        assertEquals(ActivityEventFlow.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deletingAnEventRemovesItFromTheServer() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        long now = System.currentTimeMillis();
        server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion");
        ActivityCoverFlowStream screen = openLiveScreen("owner@pelvilor.example", "password1");
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityEventFlow event = Robolectric.buildActivity(ActivityEventFlow.class, Screens.nextScreen(screen, 2000)).setup().get();
        // The person ticked "don't ask again" before: the delete button deletes at once.
        AccountManager.instance.prefsEditor.putBoolean("canShowEventPopUp", false).commit();
        event.deleteEvent(event.findViewById(R.id.deleteFrame));
        assertTrue("the server still has the event", waitFor(camera.alerts::isEmpty, 5000));
        assertTrue(waitFor(event::isFinishing, 2000));
    }

    /** Swipes the list's row sideways as a finger does; returns the confirmation dialog that the screen shows then. */
    private static PopupDialogFragment swipe(ActivityCoverFlowStream screen, ListView list, int position) throws InterruptedException {
        PopupDialogFragment before = screen.dialogFragment;
        // As a person waits for the list's loading spinner to go: the list takes no swipe while it loads.
        SwipeRefreshLayout loading = screen.findViewById(R.id.swipe_container);
        assertTrue(waitFor(() -> !loading.isRefreshing(), 10000));
        Screens.layOut(list);
        View row = list.getChildAt(position);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        float[] xs = {100, 500, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // On the screen at x, y; the list gets it in its own coordinates, as its parent hands it on.
            MotionEvent event = MotionEvent.obtain(0, i * 50, actions[i], at[0] + xs[i], y, 0);
            event.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(event);
        }
        assertTrue("no dialog", waitFor(() -> screen.dialogFragment != before && screen.dialogFragment.content != null, 5000));
        return screen.dialogFragment;
    }

    @Test
    public void swipedEventOrClipGoesOnlyWhenItsDialogConfirms() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        long now = System.currentTimeMillis();
        JSONObject parcel = server.addClip(camera, server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion"), "Parcel", true);
        ActivityCoverFlowStream screen = openLiveScreen("owner@pelvilor.example", "password1");
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        swipe(screen, list, 0).content.findViewById(com.daasuu.bl.R.id.left).performClick(); // "Delete event": Cancel
        assertFalse("Cancel deleted the event", waitFor(camera.alerts::isEmpty, 1000));
        assertEquals(1, list.getAdapter().getCount());
        swipe(screen, list, 0).content.findViewById(com.daasuu.bl.R.id.right).performClick(); // Delete
        assertTrue("the server still has the event", waitFor(camera.alerts::isEmpty, 5000));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0, 5000));

        ((RadioButton) screen.findViewById(R.id.publicClipsButton)).performClick();
        assertTrue(waitFor(() -> list.getAdapter() instanceof ClipListAdapter && list.getAdapter().getCount() == 1, 10000));
        swipe(screen, list, 0).content.findViewById(R.id.unshare).performClick();
        assertTrue("the clip is still shared", waitFor(() -> parcel.optInt("shared") == 0 && parcel.optInt("allowmanything") == 0, 5000));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0, 5000));
    }

    @Test
    public void cameraInTheStandardModeOpensTheLivePlayer() throws Exception {
        server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        ActivityCoverFlowStream screen = openFromDeviceList();
        FrameLayout frame = screen.findViewById(R.id.main_media_frame);
        assertTrue("no player opened", waitFor(() -> frame.getChildCount() == 1
                && ((MediaPlayer) frame.getChildAt(0)).getState() == MediaPlayer.PlayerState.Opened, 10000));
        assertEquals(screen.getString(R.string.connecting___), ((TextView) screen.findViewById(R.id.statusText)).getText().toString());
    }

    /** The views under the one given that show the text given where a person sees them: shown, and not on a page scrolled off. */
    private static List<View> shown(View root, CharSequence text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        found.removeIf(view -> {
            View page = (View) view.getParent();
            View pager = (View) page.getParent();
            int left = page.getLeft() - pager.getScrollX();
            return !view.isShown() || left < 0 || left >= pager.getWidth();
        });
        return found;
    }

    @Test
    public void pickingADayOnTheCalendarShowsThatDaysEvents() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        // An event at noon two days ago, and one today, which the chosen day's list leaves out.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        day.set(Calendar.HOUR_OF_DAY, 12);
        long now = System.currentTimeMillis();
        server.addEvent(camera, day.getTimeInMillis(), day.getTimeInMillis() + 60000, "motion");
        server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion");
        ActivityCoverFlowStream screen = openFromDeviceList();
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        screen.findViewById(R.id.calendar).performClick();
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The host's part: frames of the popup, drawn on a surface that Robolectric never creates (a change of month scrolls on them).
        Canvas surface = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        Runnable frames = () -> {
            for (int frame = 0; frame < 2; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                calendar.getRootView().draw(surface);
            }
        };
        frames.run();
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            shown(calendar, screen.getString(com.prolificinteractive.materialcalendarview.R.string.previous), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).get(0).performClick();
            frames.run();
        }
        shown(calendar, Integer.toString(day.get(Calendar.DAY_OF_MONTH)), View.FIND_VIEWS_WITH_TEXT).get(0).performClick();
        assertTrue("events listed: " + list.getCount(), waitFor(() -> list.getAdapter().getCount() == 1
                && ((DeviceInfo) BaseCameraActivity.currentDevice.events.get(0)).fileSize == day.getTimeInMillis() / 1000, 10000));
    }

    /** A JPEG of the size given, as a test hands the stand-in's clip hosts. */
    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Logs in, waits for the device list to load its one camera's details and taps its row; returns the stream screen it opens. */
    private ActivityCoverFlowStream openFromDeviceList() throws Exception {
        ActivityDeviceList devices = Robolectric.buildActivity(ActivityDeviceList.class, SignedIn.logIn("owner@pelvilor.example", "password1")).setup().get();
        assertTrue(waitFor(() -> DeviceListTest.rows(devices).size() == 1 && AccountManager.instance.visibleDevices.get(0).serverAddress != null, 10000));
        DeviceListTest.rows(devices).get(0).container.performClick();
        controller = Robolectric.buildActivity(ActivityCoverFlowStream.class, Screens.nextScreen(devices, 3000)).setup();
        return controller.get();
    }

    /**
     * The host's part: the phone's AAC encoder. Its input buffers hold a whole chunk of sound, as the format's max input
     * size asks; it spends a moment on each; and it announces its output buffers before the first one. Robolectric's
     * codec does none of these.
     */
    @Implements(MediaCodec.class)
    public static class PhoneEncoder extends ShadowMediaCodec {
        private boolean announced;

        static void encode(ByteBuffer in, ByteBuffer out) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.put(in);
        }

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            if (announced) return super.native_dequeueOutputBuffer(info, timeoutUs);
            announced = true;
            return MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
        }
    }

    @Test
    @Config(shadows = PhoneEncoder.class)
    public void heldTalkButtonSendsTheRecordingToTheCamera() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        ActivityCoverFlowStream screen = openFromDeviceList();
        // The host's part: the person allowed the microphone, which hears a steady tone as time passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 44100 Hz: 88.2 bytes a millisecond.
                    Thread.sleep((long) (size / 88.2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(audio, offset, offset + size, (byte) 7);
                return size;
            }
        });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, PhoneEncoder::encode));
        try {
            ((RadioButton) screen.findViewById(R.id.talkBackButton)).performClick();
            // Held for half a second.
            View mic = screen.findViewById(R.id.micButton);
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Thread.sleep(500);
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
            assertTrue("uploads: " + camera.talkback.size(), waitFor(() -> camera.talkback.size() == 1, 10000));
        } finally {
            ShadowAudioRecord.clearSource();
            ShadowMediaCodec.clearCodecs();
        }
        byte[] sound = camera.talkback.get(0);
        assertTrue(sound.length > 0);
        for (byte b : sound) assertEquals(7, b);
    }

    @Test
    public void clipsTabShowsEachClipsThumbnailFromTheClipHost() throws Exception {
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        long now = System.currentTimeMillis();
        JSONObject parcel = server.addClip(camera, server.addEvent(camera, now - 20 * 60000, now - 19 * 60000, "motion"), "Parcel", true);
        JSONObject fox = server.addClip(camera, server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion"), "Fox", true);
        // https://cdn.example/clips/<id>/thumb.jpg, told apart by their sizes.
        server.setClipFile(parcel, "thumb.jpg", jpeg(40, 30));
        server.setClipFile(fox, "thumb.jpg", jpeg(64, 48));
        ActivityCoverFlowStream screen = openFromDeviceList();
        ((RadioButton) screen.findViewById(R.id.publicClipsButton)).performClick();
        ListView list = screen.findViewById(R.id.listView);
        assertTrue("clips listed", waitFor(() -> list.getAdapter() instanceof ClipListAdapter && list.getAdapter().getCount() == 2, 10000));
        Map<String, Integer> widths = new HashMap<>();
        boolean shown = waitFor(() -> {
            widths.clear();
            Screens.layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                ClipListAdapter.ClipViewHolder row = (ClipListAdapter.ClipViewHolder) list.getChildAt(i).getTag();
                ImageView thumb = row.thumbImage;
                if (thumb.getDrawable() instanceof BitmapDrawable) {
                    widths.put(row.titleView.getText().toString(), ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
                }
            }
            return widths.equals(Map.of("Parcel", 40, "Fox", 64));
        }, 10000);
        assertTrue("thumbnails shown: " + widths, shown);
    }

    @Test
    public void clipsThumbnailStaysInTheDiskCacheOnceShown() throws Exception {
        // A fresh install has no pictures cached; the loader, a static, keeps those of earlier tests under the same addresses.
        ImageLoaderHolder.getImageLoader().clearMemoryCache();
        ImageLoaderHolder.getImageLoader().clearDiskCache();
        CloudServer.Camera camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        long now = System.currentTimeMillis();
        JSONObject parcel = server.addClip(camera, server.addEvent(camera, now - 10 * 60000, now - 9 * 60000, "motion"), "Parcel", true);
        // A camera-sized thumbnail (some 5 kB), which the list asks the image loader to keep on disk.
        byte[] thumbnail = jpeg(640, 480);
        server.setClipFile(parcel, "thumb.jpg", thumbnail);
        ActivityCoverFlowStream screen = openFromDeviceList();
        ((RadioButton) screen.findViewById(R.id.publicClipsButton)).performClick();
        ListView list = screen.findViewById(R.id.listView);
        assertTrue("clips listed", waitFor(() -> list.getAdapter() instanceof ClipListAdapter && list.getAdapter().getCount() == 1, 10000));
        assertTrue("thumbnail shown", waitFor(() -> {
            Screens.layOut(list);
            return list.getChildCount() == 1
                    && ((ClipListAdapter.ClipViewHolder) list.getChildAt(0).getTag()).thumbImage.getDrawable() instanceof BitmapDrawable;
        }, 10000));
        // The disk cache trims itself on its own thread after a save: a moment for that, then the picture is still there.
        Thread.sleep(1000);
        File cached = ImageLoaderHolder.getImageLoader().getDiskCache().get("https://cdn.example/clips/" + parcel.getString("id") + "/thumb.jpg");
        assertTrue("not in the disk cache: " + cached, cached != null && cached.exists());
        assertTrue(Arrays.equals(thumbnail, Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void imageViewerShowsAndDownloadsTheStill() throws Exception {
        File still = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hdstill.jpg");
        Files.write(still.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The event whose still it is: the download is named after it.
        BaseCameraActivity.currentChannel = new DeviceInfo(0, 0, 0, 0, false, "front-door-still", 1, false, false, null, null, null);
        ActivityPelvilorActivity.launchState = 1;
        ActivityImageViewer viewer = Robolectric.buildActivity(ActivityImageViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityImageViewer.class).putExtra("ImagePathKey", still.getPath())).setup().get();
        SubsamplingScaleImageView image = viewer.findViewById(R.id.SubsamplingScaleImageView);
        assertTrue(image.hasImage());
        viewer.downloadClickListener.onClick(null);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "front-door-still.jpg");
        assertTrue(Arrays.equals(Files.readAllBytes(still.toPath()), Files.readAllBytes(saved.toPath())));
    }
}
