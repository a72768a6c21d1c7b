package com.pelvilor.manythingviewer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.account.AccountManager;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Classes.FCMMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the token that Firebase hands the app once it is logged in is registered with the account; a tapped alert opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        AccountManager.instance.prefsEditor.clear().commit();
        // A static that outlives the test: an alert that opened no camera leaves it set.
        ActivityMainActivity.pushLaunched = false;
    }

    @Test
    public void newTokenIsRegisteredWithTheAccount() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        // With no cameras yet, log in opens the function menu.
        SignedIn.logIn("owner@pelvilor.example", "password1", ActivitySelectFunction.class);
        // The host's part: Firebase hands the app's messaging service a new token, as it does on a phone
        // with Play services.
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        assertTrue("the token was not registered", Screens.waitFor(() -> "fcm-token-1".equals(account.pushRegistration), 10000));
    }

    @Test
    public void alertOfACameraGoneFromTheAccountOpensNotTheCameraViewedBefore() throws Exception {
        CloudServer.Account account = server.addAccount("owner@pelvilor.example", "password1");
        server.addCamera(account, "Front door");
        CloudServer.Camera garden = server.addCamera(account, "Garden");
        // The person watches the front door camera, picked on the device list.
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, SignedIn.logIn("owner@pelvilor.example", "password1")).setup().get();
        assertTrue(Screens.waitFor(() -> DeviceListTest.rows(list).size() == 2, 10000));
        DeviceListTest.rows(list).get(0).container.performClick();
        Screens.assertOpened(ActivityCoverFlowStream.class, Screens.nextScreen(list, 3000));
        // The garden camera leaves the account; an alert that it sent before reaches the phone, and the person taps it.
        account.devices.remove(garden.uidd);
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("u", garden.uidd).putExtra("alert", "Motion: Garden"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        ActivityMainActivity launcher = Robolectric.buildActivity(ActivityMainActivity.class, tapped).setup().get();
        ActivityDeviceList devices = Screens.open(ActivityDeviceList.class, Screens.nextScreen(launcher, 10000));
        // The list looks the alert's camera up once it has loaded; no screen it opens may be the front door's stream.
        assertTrue("the alert was not looked up", Screens.waitFor(() -> ActivityMainActivity.pendingAlertId == null, 10000));
        for (Intent next = Screens.nextScreen(devices, 1000); next != null; next = Screens.nextScreen(devices, 1000)) {
            assertNotEquals("the stream of the camera viewed before opened", ActivityCoverFlowStream.class.getName(), next.getComponent().getClassName());
        }
    }
}
