package com.pelvilor.manythingviewer;

import android.content.Intent;
import android.view.View;

import app.account.AccountManager;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.Activities.ActivityTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Function menu → Tools → Speed test: test videos go to the upload bucket, and the survey shows the speed and camera counts. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        Screens.onWifi();
    }

    @After
    public void stop() {
        server.stop();
        AccountManager.instance.prefsEditor.clear().commit();
    }

    @Test
    public void surveyUploadsTestVideosAndShowsTheCamerasTheLineCarries() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        // The host's part: a link of 1 MB/s, so that each upload takes a time that can be measured.
        server.uplinkBytesPerSecond = 1_000_000;
        ActivitySelectFunction menu = RecorderTest.logInToMenu("owner@pelvilor.example", "password1");
        ActivityTools tools = Screens.open(ActivityTools.class, Screens.tapRow(menu, menu.optionList, R.string.tools));
        ActivitySiteSurvey survey = Screens.open(ActivitySiteSurvey.class, Screens.tapRow(tools, tools.optionList, R.string.speed_test));
        assertTrue("the survey did not finish", Screens.waitFor(() -> survey.resultBoxHolder.getVisibility() == View.VISIBLE, 60000));

        // One untimed upload, then one for each size from the low to the high frame rate's video.
        assertEquals(22, account.uploads.size());
        assertEquals(102400, account.uploads.get(0).getInt("size"));
        assertEquals(307200, account.uploads.get(21).getInt("size"));
        int kbps = (int) Double.parseDouble(AccountManager.instance.prefs.getString("SITE_SURVEY_KBPS", "0"));
        // The average of each timed upload's speed as the stand-in received it: the app's own times are a little longer.
        double received = 0;
        for (int i = 1; i < 22; i++) {
            received += account.uploads.get(i).getInt("size") * 8 / account.uploads.get(i).getDouble("seconds") / 1024 / 21;
        }
        assertTrue(kbps + " kbps, received at " + received, kbps > received * 0.6 && kbps < received * 1.1);
        assertTrue("the speed is not shown", Screens.waitFor(() -> (kbps + " kbps").equals(survey.speedText.getText().toString()), 60000));
        assertEquals(Integer.toString(kbps / 160), survey.resultsLowFramerateValue.getText().toString());
        assertEquals(Integer.toString(kbps / 400), survey.resultsHighFramerateValue.getText().toString());
        assertEquals(Integer.toString(kbps / 400 / 2), survey.results4kFramerateValue.getText().toString());
    }

    @Test
    public void surveyTriesRefusedUploadsAgainUntilTheBucketTakesThem() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        ActivitySelectFunction menu = RecorderTest.logInToMenu("owner@pelvilor.example", "password1");
        ActivityTools tools = Screens.open(ActivityTools.class, Screens.tapRow(menu, menu.optionList, R.string.tools));
        // The upload bucket is busy: it refuses every upload for the next 20 seconds, then takes them.
        server.refuseUploadsUntilMillis = System.currentTimeMillis() + 20000;
        ActivitySiteSurvey survey = Screens.open(ActivitySiteSurvey.class, Screens.tapRow(tools, tools.optionList, R.string.speed_test));
        assertTrue("the survey did not finish", Screens.waitFor(() -> survey.resultBoxHolder.getVisibility() == View.VISIBLE, 60000));

        // Every size went up once the bucket took them.
        assertEquals(22, account.uploads.size());
        assertEquals(307200, account.uploads.get(21).getInt("size"));
    }

    @Test
    public void speedTestOpenedInLandscapeClosesWithoutACrash() throws Exception {
        server.addAccount("owner@pelvilor.example", "password1");
        ActivitySelectFunction menu = RecorderTest.logInToMenu("owner@pelvilor.example", "password1");
        ActivityTools tools = Screens.open(ActivityTools.class, Screens.tapRow(menu, menu.optionList, R.string.tools));
        Intent speedTest = Screens.tapRow(tools, tools.optionList, R.string.speed_test);
        Screens.assertOpened(ActivitySiteSurvey.class, speedTest);
        // The phone is turned: the screen asks for portrait, so Android destroys it and starts it again.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(ActivitySiteSurvey.class, speedTest).setup().destroy();
    }
}
