package com.pelvilor.manythingviewer;

import android.content.Intent;

import app.account.AccountManager;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Log in with email and password against the stand-in cloud service. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        // Leaves no saved login behind for the tests that start logged out.
        AccountManager.instance.prefsEditor.clear().commit();
    }

    private ActivityLogIn logIn(String email, String password) {
        ActivityLogIn screen = Robolectric.buildActivity(ActivityLogIn.class).setup().get();
        screen.usernameField.setText(email);
        screen.passwordField.setText(password);
        screen.loginClick(null);
        return screen;
    }

    @Test
    public void logInOpensTheAccountsCameras() throws Exception {
        server.addCamera(server.addAccount("owner@pelvilor.example", "password1"), "Front door");
        ActivityLogIn screen = logIn("owner@pelvilor.example", "password1");
        Intent next = Screens.nextScreen(screen, 10000);
        assertNotNull("no screen opened after log in", next);
        // One account with no groups: the user picker is skipped for the device list.
        assertEquals(ActivityDeviceList.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AccountManager.instance.devices.size());
        assertNotNull(AccountManager.instance.authToken);
        assertEquals("true", AccountManager.instance.prefs.getString("isLoggedIn", ""));
    }

    @Test
    public void wrongPasswordStaysOnTheScreen() throws Exception {
        server.addAccount("owner@pelvilor.example", "password1");
        ActivityLogIn screen = logIn("owner@pelvilor.example", "password2");
        assertNull(Screens.nextScreen(screen, 3000));
    }
}
