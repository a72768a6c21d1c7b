package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.account.AccountManager;
import app.ui.BaseCameraActivity;
import app.devices2.DeviceSettingsClickListener;
import cloud.standin.CloudServer;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs in to the stand-in cloud service as a person does, and picks the first camera as the device list does. */
final class SignedIn {
    private SignedIn() {
    }

    /**
     * A fresh install that the stand-in serves. The account singleton, the realtime feed and the session checks of
     * the screens a test left open outlive its application: their saved login, accounts and cameras go, and they end.
     */
    static void pointAt(CloudServer server) {
        Screens.stopSessionChecks();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authenticator", server.url()).commit();
        AccountManager.instance.prefsEditor.clear().putString("authenticator", server.url()).commit();
        AccountManager.instance.accountsByUid.clear();
        AccountManager.instance.devices.clear();
        AccountManager.instance.visibleDevices.clear();
        // The stream screens' realtime feed handler outlives a screen, as in the app, but not a fresh start.
        if (BaseCameraActivity.liveStream != null) {
            BaseCameraActivity.liveStream.stop();
            BaseCameraActivity.liveStream = null;
        }
    }

    /**
     * Starts the app at its launcher, which the other screens count on, lets the welcome screen open after
     * the splash (so that it is not taken for the screen that log in opens), logs in and returns the next screen.
     */
    static Intent logIn(String email, String password) throws InterruptedException {
        Screens.nextScreen(Robolectric.buildActivity(ActivityMainActivity.class).setup().get(), 5000);
        ActivityLogIn screen = Robolectric.buildActivity(ActivityLogIn.class).setup().get();
        screen.usernameField.setText(email);
        screen.passwordField.setText(password);
        screen.loginClick(null);
        Intent next = Screens.nextScreen(screen, 10000);
        if (next == null) {
            throw new AssertionError("log in opened no screen");
        }
        return next;
    }

    /** Logs in as logIn does; the next screen must be the one given. */
    static Intent logIn(String email, String password, Class<? extends Activity> screen) throws InterruptedException {
        Intent next = logIn(email, password);
        Screens.assertOpened(screen, next);
        return next;
    }

    /**
     * Logs in, lets the device list load its cameras' details, and taps the first camera's settings
     * button: the device list makes it the current device, loads its settings and opens the settings
     * screen, whose intent is returned.
     */
    static Intent openFirstCameraSettings(String email, String password) throws InterruptedException {
        Intent next = logIn(email, password);
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, next).setup().get();
        if (!Screens.waitFor(() -> AccountManager.instance.visibleDevices.get(0).serverAddress != null, 10000)) {
            throw new AssertionError("the device list loaded no camera details");
        }
        new DeviceSettingsClickListener(list.deviceAdapter, 0).onClick(null);
        for (Intent settings = Screens.nextScreen(list, 10000); settings != null; settings = Screens.nextScreen(list, 10000)) {
            if (ActivitySettingsNew.class.getName().equals(settings.getComponent().getClassName())) {
                return settings;
            }
        }
        throw new AssertionError("the device list opened no settings");
    }
}
