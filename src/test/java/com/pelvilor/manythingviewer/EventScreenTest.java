package com.pelvilor.manythingviewer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import app.config.CacheOffsets;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityImageViewer;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Classes.mediaplayer.VideoPlayerWrapper;
import com.pelvilor.manythingviewer.cctv.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen of one event, opened from the events tab of a camera's stream screen: its times, playing, download, share, HD still. */
@RunWith(RobolectricTestRunner.class)
public class EventScreenTest {
    private CloudServer server;
    private CloudServer.Camera camera;
    private ActivityController<ActivityCoverFlowStream> stream;
    private ActivityController<ActivityEventFlow> eventScreen;
    /** The event: 25 seconds, ten minutes ago. */
    private final long start = System.currentTimeMillis() - 10 * 60000;
    private JSONObject event;
    /** The event's video, as the camera recorded it. */
    private final byte[] clip = "the event's video".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        forgetShareFolders();
        camera = server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        event = server.addEvent(camera, start, start + 25000, "motion");
        server.setEventFile(event, "clip.mp4", clip);
    }

    @After
    public void stopServer() {
        if (eventScreen != null) {
            eventScreen.pause().stop().destroy();
        }
        if (stream != null) {
            stream.pause().stop().destroy();
        }
        server.stop();
        ActivityPelvilorActivity.launchState = 0;
    }

    /** A new process has no share folders cached; each test has its own data folder. */
    static void forgetShareFolders() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Logs in, taps the camera in the device list and the event in the stream screen's events tab. */
    private ActivityEventFlow openEvent() throws Exception {
        ActivityDeviceList devices = Robolectric.buildActivity(ActivityDeviceList.class, SignedIn.logIn("owner@pelvilor.example", "password1")).setup().get();
        assertTrue(LiveViewTest.waitFor(() -> DeviceListTest.rows(devices).size() == 1, 10000));
        DeviceListTest.rows(devices).get(0).container.performClick();
        stream = Robolectric.buildActivity(ActivityCoverFlowStream.class, opened(devices, ActivityCoverFlowStream.class.getName())).setup();
        ListView list = stream.get().findViewById(R.id.listView);
        assertTrue("events listed", LiveViewTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        eventScreen = Robolectric.buildActivity(ActivityEventFlow.class, opened(stream.get(), ActivityEventFlow.class.getName())).setup();
        return eventScreen.get();
    }

    /**
     * The next screen of this kind (a class name, or the chooser) that the app opens; the launcher's splash, run at the
     * log in, may open the device list meanwhile.
     */
    static Intent opened(Activity screen, String kind) throws InterruptedException {
        for (Intent next = Screens.nextScreen(screen, 10000); next != null; next = Screens.nextScreen(screen, 10000)) {
            if (kind.equals(next.getAction()) || next.getComponent() != null && kind.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("the app opened no " + kind);
    }

    /** The person allowed the app to write to storage, as the share and download buttons ask. */
    private static void allowStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The file that the chooser's share intent names: its provider serves the app's shared folder (res/xml/file_paths). */
    static byte[] sharedFile(ActivityEventFlow screen) throws Exception {
        Intent chooser = opened(screen, Intent.ACTION_CHOOSER);
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelvilor.manythingviewer.fileprovider", shared.getAuthority());
        return Files.readAllBytes(new File(screen.getFilesDir(), shared.getPath()).toPath());
    }

    @Test
    public void eventScreenShowsTheEventsStartAndLength() throws Exception {
        ActivityEventFlow screen = openEvent();
        assertEquals("25s", screen.durationText.getText().toString());
        // The camera gave no time zone, so the screen shows the start in UTC, the am/pm marker apart.
        SimpleDateFormat time = new SimpleDateFormat(DateFormat.is24HourFormat(screen) ? "HH:mm:ss" : "h:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(time.format(new Date(start)), screen.timeText.getText().toString().trim());
    }

    @Test
    public void playingAnEventHandsThePlayerTheEventsClip() throws Exception {
        ActivityEventFlow screen = openEvent();
        screen.playButton.performClick();
        // Robolectric has no media decoder: the test reads what the player would, from the address it was given.
        URL playlistUrl = new URL(((VideoPlayerWrapper) screen.videoView).videoUri.toString());
        String playlist = new String(playlistUrl.openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(playlist, playlist.contains("#EXTINF:" + (25 + CacheOffsets.eventPrerollSeconds) + ".0,"));
        String segment = Arrays.stream(playlist.split("\n")).filter(line -> !line.startsWith("#")).findFirst().get();
        assertTrue(Arrays.equals(clip, new URL(playlistUrl, segment).openStream().readAllBytes()));
    }

    @Test
    public void downloadingAnEventSavesItsClipToTheGallery() throws Exception {
        allowStorage();
        ActivityEventFlow screen = openEvent();
        screen.findViewById(R.id.download).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + (start / 1000 - CacheOffsets.romAlertAdjustment) + ".mp4");
        assertTrue("saved: " + saved.length(), Screens.waitFor(() -> saved.length() == clip.length, 10000));
        assertTrue(Arrays.equals(clip, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void sharingAnEventsVideoOpensTheChooserWithItsClip() throws Exception {
        allowStorage();
        ActivityEventFlow screen = openEvent();
        screen.findViewById(R.id.share).performClick();
        screen.shareVideoText.performClick();
        assertTrue(Arrays.equals(clip, sharedFile(screen)));
    }

    @Test
    public void sharingAnEventsPictureOpensTheChooserWithTheStill() throws Exception {
        camera.stills.put(start / 1000, LiveViewTest.jpeg(40, 30));
        allowStorage();
        ActivityEventFlow screen = openEvent();
        screen.findViewById(R.id.share).performClick();
        screen.sharePictureText.performClick();
        assertTrue(Arrays.equals(camera.stills.get(start / 1000), sharedFile(screen)));
    }

    @Test
    public void headerIconOpensTheEventsHdStill() throws Exception {
        byte[] still = LiveViewTest.jpeg(64, 48);
        server.setEventFile(event, "hdstill.jpg", still);
        ActivityEventFlow screen = openEvent();
        screen.thumbnailHolder.imageView.performClick();
        Intent viewer = opened(screen, ActivityImageViewer.class.getName());
        assertTrue(Arrays.equals(still, Files.readAllBytes(new File(viewer.getStringExtra("ImagePathKey")).toPath())));
    }
}
