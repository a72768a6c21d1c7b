package com.pelvilor.manythingviewer;

import android.content.Intent;

import app.account.AccountManager;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Classes.FCMMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Push registration: the token that Firebase hands the app once it is logged in is registered with the account. */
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
}
