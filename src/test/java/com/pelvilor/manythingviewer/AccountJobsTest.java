package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.account.AccountManager;
import app.account.PopupDialogFragment;
import app.service.ServiceLocator;
import app.session.LimitedAccountInfo;
import cloud.standin.CloudServer;

import com.facebook.FacebookActivity;
import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.Activities.ActivityAccountMenu;
import com.pelvilor.manythingviewer.Activities.ActivityFacebookLogin;
import com.pelvilor.manythingviewer.Activities.ActivityRegister;
import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: demo log in, register, change password, account details, log out, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String EMAIL = "owner@pelvilor.example";
    private static final String PASSWORD = "password1";

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authenticator", server.url()).commit();
        // The account singleton outlives a test's application, so its own preferences are set too.
        AccountManager.instance.prefsEditor.clear().putString("authenticator", server.url()).commit();
        // The welcome screen asks for storage; granted, so that its request opens no screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void stopServer() {
        server.stop();
        // Leaves no saved login behind for the tests that start logged out.
        AccountManager.instance.prefsEditor.clear().commit();
    }

    /** Logs in as the app's screens do: email and password set on the account, then login(). */
    private void logIn() {
        server.addAccount(EMAIL, PASSWORD);
        AccountManager am = AccountManager.instance;
        am.email = EMAIL;
        am.password = PASSWORD;
        am.loginMode = 1;
        assertTrue("log in failed", am.login());
        am.prefsEditor.putString("isLoggedIn", "true").commit();
    }

    private static void assertOpened(Class<? extends Activity> expected, Intent next) {
        assertNotNull("no screen opened", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void demoButtonLogsInWithTheDemoAccount() throws Exception {
        String demoEmail = RuntimeEnvironment.getApplication().getString(R.string.demo_email);
        server.addAccount(demoEmail, RuntimeEnvironment.getApplication().getString(R.string.demo_password));
        ActivityWelcomeScreen welcome = Robolectric.buildActivity(ActivityWelcomeScreen.class).setup().get();
        welcome.demo(null);
        // One account with no groups: the user picker is skipped for the device list.
        assertOpened(ActivityDeviceList.class, Screens.nextScreen(welcome, 10000));
        assertEquals(demoEmail, AccountManager.instance.email);
        assertEquals("true", AccountManager.instance.prefs.getString("isLoggedIn", ""));
        assertTrue(ServiceLocator.getInstance() instanceof LimitedAccountInfo);
    }

    @Test
    public void demoButtonWithoutTheDemoAccountShowsTheCloudsRefusal() throws Exception {
        ActivityWelcomeScreen welcome = Robolectric.buildActivity(ActivityWelcomeScreen.class).setup().get();
        welcome.demo(null);
        assertNull(Screens.nextScreen(welcome, 3000));
        assertEquals(welcome.getString(R.string.unknown_email_password),
                welcome.dialogFragment.getArguments().getString("content"));
    }

    private ActivityRegister register(String email, String password) {
        ActivityRegister screen = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        screen.usernameField.setText(email);
        screen.passwordField.setText(password);
        screen.loginClick(null);
        return screen;
    }

    @Test
    public void registerMakesTheAccountAndOpensTheMenu() throws Exception {
        ActivityRegister screen = register("new@pelvilor.example", "password1");
        assertOpened(ActivitySelectFunction.class, Screens.nextScreen(screen, 10000));
        assertEquals("password1", server.account("new@pelvilor.example").password);
        assertNotNull(AccountManager.instance.authToken);
    }

    @Test
    public void registerRefusesATakenEmailOrAShortPassword() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        assertNull(Screens.nextScreen(register(EMAIL, "password2"), 3000));
        assertNull(Screens.nextScreen(register("short@pelvilor.example", "pass"), 1000));
        assertNull(server.account("short@pelvilor.example"));
    }

    /** Fills the change-password screen and presses its button; returns the dialog it shows. */
    private static PopupDialogFragment changePassword(ActivityResetPassword screen, String current, String next, String repeat) {
        screen.currentPasswordField.setText(current);
        screen.newPasswordField.setText(next);
        screen.repeatNewPasswordField.setText(repeat);
        screen.resetPassword(null);
        ShadowLooper.idleMainLooper();
        return screen.dialogFragment;
    }

    @Test
    public void changePasswordChangesTheCloudAccountsPassword() throws Exception {
        logIn();
        ActivityResetPassword screen = Robolectric.buildActivity(ActivityResetPassword.class).setup().get();
        PopupDialogFragment sure = changePassword(screen, PASSWORD, "password2", "password2");
        sure.content.findViewById(R.id.right).performClick(); // "Are you sure?": yes
        assertTrue("the password was not changed",
                Screens.waitFor(() -> "password2".equals(server.account(EMAIL).password), 10000));
        assertTrue(Screens.waitFor(() -> "password2".equals(AccountManager.instance.password), 5000));
        assertTrue("no success message", Screens.waitFor(() -> screen.dialogFragment != sure && screen.dialogFragment.content != null, 5000));
        screen.dialogFragment.content.findViewById(R.id.holder).performClick(); // OK
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordOrUnmatchedNewOnes() throws Exception {
        logIn();
        ActivityResetPassword screen = Robolectric.buildActivity(ActivityResetPassword.class).setup().get();
        assertEquals(screen.getString(R.string.unknown_user_password),
                changePassword(screen, "password9", "password2", "password2").getArguments().getString("content"));
        assertEquals(screen.getString(R.string.passwords_do_not_match),
                changePassword(screen, PASSWORD, "password2", "password3").getArguments().getString("content"));
        assertEquals(PASSWORD, server.account(EMAIL).password);
    }

    @Test
    public void accountMenuShowsThePlanAndLogOutReturnsToWelcome() throws Exception {
        logIn();
        ActivityAccountMenu menu = Robolectric.buildActivity(ActivityAccountMenu.class).setup().get();
        menu.optionList.getAdapter().getView(0, null, menu.optionList).performClick(); // "My plan"
        Intent next = Screens.nextScreen(menu, 1000);
        assertOpened(ActivityAccount.class, next);
        ActivityAccount account = Robolectric.buildActivity(ActivityAccount.class, next).setup().get();
        assertEquals("Username: " + EMAIL, account.accountNameText.getText().toString());
        assertEquals("1 camera, 24 hours recording", account.planText.getText().toString());

        ActivitySelectFunction functions = Robolectric.buildActivity(ActivitySelectFunction.class).setup().get();
        functions.logOut(null);
        assertOpened(ActivityWelcomeScreen.class, Screens.nextScreen(functions, 1000));
        assertEquals("", AccountManager.instance.prefs.getString("isLoggedIn", ""));
        assertNull(AccountManager.instance.authToken);
    }

    @Test
    public void cancelledFacebookSignInStaysLoggedOut() throws Exception {
        ActivityFacebookLogin screen = Robolectric.buildActivity(ActivityFacebookLogin.class).setup().get();
        screen.findViewById(com.pelvilor.manythingviewer.cctv.R.id.fbookbtn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the Facebook sign-in did not open", signIn);
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("false", AccountManager.instance.prefs.getString("facebookLogin", ""));
        assertNotEquals("true", AccountManager.instance.prefs.getString("isLoggedIn", ""));
    }
}
