package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import app.account.AccountManager;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;
import com.pelvilor.manythingviewer.Activities.ActivitySetThreshold;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaskingSurface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's settings screens send what a person changes to the camera through the cloud service. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private CloudServer server;
    private CloudServer.Camera camera;
    private Intent settings;

    @Before
    public void logIn() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        account.analyticsAllowed = true;
        camera = server.addCamera(account, "Front door");
        // The account administers the camera: the alert trigger is offered on such cameras.
        camera.permissions.put("a");
        // What the camera reported it holds.
        camera.settings.put("MotionSensitivity", 5).put("RecordOnMotionEnabled", true).put("motionGridBack", "[]");
        settings = SignedIn.openFirstCameraSettings("owner@pelvilor.example", "password1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void motionThresholdReachesTheCamera() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivitySetThreshold.class).putExtra("mode", 0);
        ActivitySetThreshold screen = Robolectric.buildActivity(ActivitySetThreshold.class, start).setup().get();
        SeekBar bar = screen.seekBar;
        bar.setProgress(69);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue("the threshold never reached the server: " + camera.settings,
                Screens.waitFor(() -> "7".equals(String.valueOf(camera.settings.opt("MotionSensitivity"))), 10000));
    }

    @Test
    public void recordingModeChoiceReachesTheCamera() throws Exception {
        ActivitySettingsNew screen = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup().get();
        rowView(screen, "RecordOnMotionEnabled").performClick();
        Intent choices = Screens.nextScreen(screen, 2000);
        ActivitySettingsNew choice = Robolectric.buildActivity(ActivitySettingsNew.class, choices).setup().get();
        // The second option, continuous recording.
        View option = choice.adapter.getView(1, null, (ViewGroup) choice.findViewById(R.id.optionsList));
        ((CheckBox) option.findViewById(R.id.checkBox1)).performClick();
        assertTrue("the recording mode never reached the server",
                Screens.waitFor(() -> Boolean.FALSE.equals(camera.settings.opt("RecordOnMotionEnabled")), 10000));
    }

    @Test
    public void motionBoostReachesTheCamera() throws Exception {
        // The camera does not hold the setting yet: the developer screen offers it all the same.
        ActivitySettingsNew screen = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup().get();
        rowView(screen, screen.getString(R.string.developer)).performClick();
        ActivitySettingsNew developer = Robolectric.buildActivity(ActivitySettingsNew.class, Screens.nextScreen(screen, 2000)).setup().get();
        ((Switch) rowView(developer, "MotionBoost").findViewById(R.id.switch1)).performClick();
        assertTrue("motion boost never reached the server: " + camera.settings,
                Screens.waitFor(() -> Boolean.TRUE.equals(camera.settings.opt("MotionBoost")), 10000));
    }

    @Test
    public void liveQualityChoiceReachesTheCamera() throws Exception {
        // A recorder's camera (its phone id names the model) with a cloud serial offers the live quality.
        camera.phoneId = "DS-2CD2143G0-I";
        camera.cloudId = "E12345678";
        ActivitySettingsNew screen = Robolectric.buildActivity(ActivitySettingsNew.class,
                SignedIn.openFirstCameraSettings("owner@pelvilor.example", "password1")).setup().get();
        rowView(screen, "LiveVideoQuality").performClick();
        ActivitySettingsNew choice = Robolectric.buildActivity(ActivitySettingsNew.class, Screens.nextScreen(screen, 2000)).setup().get();
        // The second option, the main stream: the app sends it with PATCH.
        View option = choice.adapter.getView(1, null, (ViewGroup) choice.findViewById(R.id.optionsList));
        ((CheckBox) option.findViewById(R.id.checkBox1)).performClick();
        assertTrue("the live quality never reached the server", Screens.waitFor(() -> camera.mainstreamLive, 10000));
    }

    @Test
    public void scheduleAppliedToAllDaysIsStored() throws Exception {
        ActivitySettingsNew settingsScreen = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup().get();
        rowView(settingsScreen, settingsScreen.getString(R.string.camera_schedule_upper)).performClick();
        DaySchedulingActivity days = Robolectric.buildActivity(DaySchedulingActivity.class,
                Screens.nextScreen(settingsScreen, 10000)).setup().get();
        days.listView.performItemClick(null, 1, 1);
        TimeSchedulingActivity monday = Robolectric.buildActivity(TimeSchedulingActivity.class,
                Screens.nextScreen(days, 2000)).setup().get();
        // A new entry: its action is chosen in the settings dialog, then its time in the time picker.
        monday.addEntryFooter.performClick();
        EditableScheduleManager entries = (EditableScheduleManager) monday.presenter;
        monday.onItemChanged(entries.edited, 0);
        monday.onTimeSelected(null, 8, 30);
        assertTrue("the entry never reached the server: " + camera.schedules,
                Screens.waitFor(() -> camera.schedules.size() == 1, 10000));

        monday.findViewById(R.id.applyToAllButton).performClick();
        Intent daySelector = Screens.nextScreen(monday, 2000);
        HashSet<Integer> everyDay = new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        shadowOf(monday).receiveResult(daySelector, Activity.RESULT_OK, new Intent().putExtra("listKey", everyDay));
        assertTrue("the schedule was not applied to every day: " + camera.schedules,
                Screens.waitFor(() -> camera.schedules.size() == 7, 10000));
        for (JSONObject entry : camera.schedules) {
            assertEquals("08:30:00", entry.getString("localtime"));
        }
    }

    @Test
    public void alertTriggerSwitchesToAnalytics() throws Exception {
        ActivitySettingsNew settingsScreen = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup().get();
        rowView(settingsScreen, "analytics_alerts").performClick();
        AlertRulesActivity trigger = Robolectric.buildActivity(AlertRulesActivity.class,
                Screens.nextScreen(settingsScreen, 2000)).setup().get();
        ShadowLooper.idleMainLooper();
        ((RadioButton) trigger.findViewById(R.id.analyticsRadio)).performClick();
        assertTrue("the alert trigger never reached the server: " + camera.cameraSettings,
                Screens.waitFor(() -> camera.cameraSettings.optInt("analytics_alerts") == 1, 10000));
    }

    @Test
    public void createAlertRuleRowOpensTheCoverFlow() throws Exception {
        ActivitySettingsNew settingsScreen = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup().get();
        rowView(settingsScreen, settingsScreen.getString(R.string.alert_rules)).performClick();
        AlertRulesActivity rulesScreen = Screens.open(AlertRulesActivity.class, Screens.nextScreen(settingsScreen, 5000));
        ShadowLooper.idleMainLooper();
        // The person finds the row that starts a new rule in the screen and taps it: the rule goes on in the cover flow.
        ArrayList<View> found = new ArrayList<>();
        rulesScreen.getWindow().getDecorView().findViewsWithText(found, "Create analytics alert rule", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the screen shows no row to create a rule", 1, found.size());
        ((View) found.get(0).getParent()).performClick();
        Screens.assertOpened(ActivityCoverFlowStream.class, Screens.nextScreen(rulesScreen, 2000));
    }

    @Test
    public void detectionZonesReachTheCamera() throws Exception {
        // As a fresh start has them: the screen's load-once flag (back clears it) and the statics that the
        // settings screen clears on its return outlive the screens of another test.
        AccountManager.instance.loginInProgress = false;
        ActivitySetDetectionZones.maskChanged = false;
        PelvilorMaskingSurface.interacted = false;
        ActivityController<ActivitySettingsNew> settingsController = Robolectric.buildActivity(ActivitySettingsNew.class, settings).setup();
        ActivitySettingsNew settingsScreen = settingsController.get();
        rowView(settingsScreen, settingsScreen.getString(R.string.detection_zones)).performClick();
        Intent zonesStart = Screens.nextScreen(settingsScreen, 2000);
        settingsController.pause();
        ActivitySetDetectionZones zones = Robolectric.buildActivity(ActivitySetDetectionZones.class, zonesStart).setup().get();
        // The screen loads the camera's settings behind its progress dialog: a person waits for it to go.
        assertTrue("the settings never loaded", Screens.waitFor(() -> !zones.settings.dialog.isAdded(), 10000));
        PelvilorMaskingSurface surface = zones.maskingSurface;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 250, 0));
        // Robolectric never calls surfaceCreated and lockCanvas() is null, so a touch hits no cell: the cell
        // (x 3, y 2, pin 24) is set around the UI.
        surface.motionGrid[3][2] = true;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 350, 250, 0));
        // Back saves the grid and sends it; the settings screen shows again and says the zone is updated.
        zones.onBackPressed();
        assertTrue("the zones never reached the server: " + camera.settings,
                Screens.waitFor(() -> "[24]".equals(String.valueOf(camera.settings.opt("motionGridBack"))), 10000));
        settingsController.resume();
        assertEquals(settingsScreen.getString(R.string.zone_updated), settingsScreen.dialogFragment.getArguments().getString("title"));
    }

    /** The row of the settings list with the key or title given, as the list shows it. */
    private static View rowView(ActivitySettingsNew screen, String key) {
        for (int i = 0; i < screen.rows.size(); i++) {
            if (key.equals(screen.rows.get(i).getKey()) || key.equals(screen.rows.get(i).getTitle())) {
                return screen.adapter.getView(i, null, (ViewGroup) screen.findViewById(R.id.optionsList));
            }
        }
        throw new AssertionError("no row for " + key + " among " + screen.rows.size());
    }
}
