package com.pelvilor.manythingviewer;

import android.content.Intent;

import app.account.AccountManager;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The launcher routes a start with no saved login to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void loggedOutStartOpensWelcomeScreen() throws Exception {
        // The account singleton outlives other tests' applications: start with no saved login.
        AccountManager.instance.prefsEditor.clear().commit();
        ActivityMainActivity launcher = Robolectric.buildActivity(ActivityMainActivity.class).setup().get();
        Intent next = Screens.nextScreen(launcher, 5000);
        assertNotNull("the launcher opened no screen", next);
        assertEquals(ActivityWelcomeScreen.class.getName(), next.getComponent().getClassName());
    }
}
