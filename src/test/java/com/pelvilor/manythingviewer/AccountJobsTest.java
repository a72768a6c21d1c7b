package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivitySelectSubscriber;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivitySelectSubscriberEnterPassword;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: demo log in, register, change password, account details, log out, Microsoft and Facebook sign-in, installers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String EMAIL = "owner@pelvilor.example";
    private static final String PASSWORD = "password1";

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        // The welcome screen asks for storage; granted, so that its request opens no screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        forgetAccounts();
    }

    @After
    public void stopServer() {
        server.stop();
        // Leaves no saved login behind for the tests that start logged out.
        AccountManager.instance.prefsEditor.clear().commit();
        forgetAccounts();
    }

    /**
     * As on a fresh install, before and after each test: the account singleton outlives a test, with the accounts,
     * cameras and subscribers it loaded, the mark that a log in as an installer's subscriber leaves, and the session
     * checks of the screens that the test left open.
     */
    private static void forgetAccounts() {
        AccountManager.instance.accountsByUid.clear();
        AccountManager.instance.devices.clear();
        AccountManager.instance.visibleDevices.clear();
        AccountManager.instance.extraJson = new JSONArray();
        AccountManager.instance.installerInSubscriberAccount = false;
        Screens.stopSessionChecks();
    }

    /** Logs in as the app's screens do: email and password set on the account, then login(). */
    private void logIn() {
        logIn(EMAIL);
    }

    private void logIn(String email) {
        server.addAccount(email, PASSWORD);
        AccountManager am = AccountManager.instance;
        am.email = email;
        am.password = PASSWORD;
        am.loginMode = 1;
        assertTrue("log in failed", am.login());
        am.prefsEditor.putString("isLoggedIn", "true").commit();
    }

    /** Starts the app at its launcher and opens the welcome screen that it shows, logged out, after its splash. */
    private static ActivityWelcomeScreen launch() throws Exception {
        ActivityMainActivity launcher = Robolectric.buildActivity(ActivityMainActivity.class).setup().get();
        Intent welcome = Screens.nextScreen(launcher, 10000);
        Screens.assertOpened(ActivityWelcomeScreen.class, welcome);
        return Robolectric.buildActivity(ActivityWelcomeScreen.class, welcome).setup().get();
    }

    @Test
    public void demoButtonLogsInWithTheDemoAccount() throws Exception {
        String demoEmail = RuntimeEnvironment.getApplication().getString(R.string.demo_email);
        server.addAccount(demoEmail, RuntimeEnvironment.getApplication().getString(R.string.demo_password));
        ActivityWelcomeScreen welcome = Robolectric.buildActivity(ActivityWelcomeScreen.class).setup().get();
        welcome.demo(null);
        // One account with no groups: the user picker is skipped for the device list.
        Screens.assertOpened(ActivityDeviceList.class, Screens.nextScreen(welcome, 10000));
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
        Screens.assertOpened(ActivitySelectFunction.class, Screens.nextScreen(screen, 10000));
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
        logIn("owner+cams@pelvilor.example"); // a '+' that the request must send as it is, not as a space
        ActivityResetPassword screen = Robolectric.buildActivity(ActivityResetPassword.class).setup().get();
        PopupDialogFragment sure = changePassword(screen, PASSWORD, "password2", "password2");
        sure.content.findViewById(R.id.right).performClick(); // "Are you sure?": yes
        assertTrue("the password was not changed",
                Screens.waitFor(() -> "password2".equals(server.account("owner+cams@pelvilor.example").password), 10000));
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
        Screens.assertOpened(ActivityAccount.class, next);
        ActivityAccount account = Robolectric.buildActivity(ActivityAccount.class, next).setup().get();
        assertEquals("Username: " + EMAIL, account.accountNameText.getText().toString());
        assertEquals("1 camera, 24 hours recording", account.planText.getText().toString());

        ActivitySelectFunction functions = Robolectric.buildActivity(ActivitySelectFunction.class).setup().get();
        functions.logOut(null);
        Screens.assertOpened(ActivityWelcomeScreen.class, Screens.nextScreen(functions, 1000));
        assertEquals("", AccountManager.instance.prefs.getString("isLoggedIn", ""));
        assertNull(AccountManager.instance.authToken);
    }

    /**
     * Presses "Sign in with Microsoft" and plays the browser on the page that the web screen opens: Robolectric's web
     * view loads nothing, so the test signs in on the page as the email and hands the page's redirect to the web
     * view's own client. Returns the screen that the welcome screen opens then, if any.
     */
    private Intent signInWithMicrosoft(ActivityWelcomeScreen welcome, String email) throws Exception {
        welcome.findViewById(R.id.microsoftHolder).performClick();
        Intent page = Screens.nextScreen(welcome, 10000);
        Screens.assertOpened(ActivityWebScreens.class, page);
        ActivityWebScreens web = Robolectric.buildActivity(ActivityWebScreens.class, page).setup().get();
        HttpURLConnection browser = (HttpURLConnection) new URL(page.getStringExtra("url") + "&login_hint="
                + URLEncoder.encode(email, "UTF-8")).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, browser.getHeaderField("Location")));
        assertTrue(web.isFinishing());
        shadowOf(welcome).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return Screens.nextScreen(welcome, 5000);
    }

    @Test
    public void microsoftSignInOpensTheMappedAccountsCameras() throws Exception {
        server.addCamera(server.addAccount(EMAIL, PASSWORD), "Front door");
        ActivityWelcomeScreen welcome = launch();
        assertNull(signInWithMicrosoft(welcome, "stranger@pelvilor.example"));
        assertEquals(welcome.getString(R.string.no_account_created), welcome.dialogFragment.getArguments().getString("content"));

        Screens.assertOpened(ActivityDeviceList.class, signInWithMicrosoft(welcome, EMAIL));
        assertEquals(EMAIL, AccountManager.instance.email);
        assertEquals("Front door", AccountManager.instance.devices.get(0).username);
        // The sign-in's region names the authenticator from then on.
        assertEquals("https://local-auth-vpc.camvista.example", AccountManager.instance.prefs.getString("authenticator", ""));
        assertEquals("true", AccountManager.instance.prefs.getString("isLoggedInSSO", ""));
        // Only this phone is "This device": the account's camera is not.
        assertFalse(AccountManager.instance.devices.get(0).loaded);

        // A new start: the process's statics and the account singleton's memory begin again; the saved web login stays.
        forgetAccounts();
        AccountManager.instance.authToken = null;
        AccountManager.instance.password = null;
        AccountManager.instance.webLoginData = null;
        ActivityMainActivity.firstLaunch = true;
        ActivityMainActivity launcher = Robolectric.buildActivity(ActivityMainActivity.class).setup().get();
        Screens.assertOpened(ActivityDeviceList.class, Screens.nextScreen(launcher, 10000));
        assertEquals(EMAIL, AccountManager.instance.email);
        assertEquals("Front door", AccountManager.instance.devices.get(0).username);
    }

    /** Presses the password screen's Continue with the password typed; returns the dialog that it shows. */
    private static PopupDialogFragment continueWith(ActivitySelectSubscriberEnterPassword screen, String password) throws Exception {
        PopupDialogFragment before = screen.dialogFragment;
        screen.passwordField.setText(password);
        screen.findViewById(R.id.subscriberPasswordContinueButton).performClick();
        // The log in shows its progress dialog first (type 3).
        assertTrue("no dialog", Screens.waitFor(() -> screen.dialogFragment != before && screen.dialogFragment.getArguments().getInt("type") != 3, 10000));
        return screen.dialogFragment;
    }

    @Test
    public void installerPicksASubscriberAndLogsInAsThem() throws Exception {
        CloudServer.Account installer = server.addAccount("installer@pelvilor.example", PASSWORD);
        installer.managementType = "i";
        installer.installerId = "77";
        installer.installer.put("name", "Pelvilor Installs").put("phone", "0123 456").put("company", "Installs Ltd").put("info", "")
                .put("logo", "").put("colour", "#2a7d8c").put("secondaryColour", "#303030").put("launchLogo", "");
        CloudServer.Account shop = server.addAccount("shop@pelvilor.example", "shoppass1");
        shop.alias = "Corner shop";
        CloudServer.Account home = server.addAccount("home@pelvilor.example", "homepass1");
        home.alias = "Home";
        server.addCamera(home, "Back garden");
        installer.subscribers.add(shop);
        installer.subscribers.add(home);

        ActivityWelcomeScreen welcome = launch();
        welcome.logIn(null);
        Intent next = Screens.nextScreen(welcome, 1000);
        Screens.assertOpened(ActivityLogIn.class, next);
        ActivityLogIn logIn = Robolectric.buildActivity(ActivityLogIn.class, next).setup().get();
        logIn.usernameField.setText("installer@pelvilor.example");
        logIn.passwordField.setText(PASSWORD);
        logIn.loginClick(null);
        // An installer with no cameras of its own gets the function menu.
        next = Screens.nextScreen(logIn, 10000);
        Screens.assertOpened(ActivitySelectFunction.class, next);
        assertEquals("Pelvilor Installs", AccountManager.instance.installerName);
        ActivitySelectFunction functions = Robolectric.buildActivity(ActivitySelectFunction.class, next).setup().get();
        functions.optionList.getAdapter().getView(0, null, functions.optionList).performClick(); // "Install"
        next = Screens.nextScreen(functions, 1000);
        Screens.assertOpened(ActivityInstallerManagerMenu2.class, next);
        ActivityInstallerManagerMenu2 installMenu = Robolectric.buildActivity(ActivityInstallerManagerMenu2.class, next).setup().get();
        assertTrue("no subscribers", Screens.waitFor(() -> AccountManager.instance.extraJson.length() == 2, 10000));
        installMenu.findViewById(R.id.subscriberButton).performClick();
        next = Screens.nextScreen(installMenu, 1000);
        Screens.assertOpened(ActivitySelectSubscriber.class, next);

        ActivitySelectSubscriber subscribers = Robolectric.buildActivity(ActivitySelectSubscriber.class, next).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = Screens.row(subscribers.subscribersRecycler, i);
            shown.add(((TextView) row.findViewById(R.id.userNameTextView)).getText() + " " + ((TextView) row.findViewById(R.id.secondaryTextView)).getText());
        }
        assertEquals(Arrays.asList("Home home@pelvilor.example", "Corner shop shop@pelvilor.example"), shown);
        Screens.tap(subscribers.subscribersRecycler, 0);
        next = Screens.nextScreen(subscribers, 1000);
        Screens.assertOpened(ActivitySelectSubscriberEnterPassword.class, next);

        ActivitySelectSubscriberEnterPassword password = Robolectric.buildActivity(ActivitySelectSubscriberEnterPassword.class, next).setup().get();
        assertEquals(password.getString(R.string.password_8_characters_length), continueWith(password, "").getArguments().getString("content"));
        PopupDialogFragment refused = continueWith(password, "wrongpass1");
        assertEquals(password.getString(R.string.unknown_email_password), refused.getArguments().getString("content"));
        refused.getDialog().cancel(); // closed (back or a tap outside it): the installer is logged in again
        assertTrue(Screens.waitFor(() -> "installer@pelvilor.example".equals(AccountManager.instance.email) && !password.skipNavigation, 10000));

        password.passwordField.setText("homepass1");
        password.findViewById(R.id.subscriberPasswordContinueButton).performClick();
        // The Install path installs a cloud adapter, now for the subscriber's account.
        Screens.assertOpened(NetworkAgnosticActivity.class, Screens.nextScreen(password, 10000));
        assertEquals("home@pelvilor.example", AccountManager.instance.email);
        assertEquals(home.uid, AccountManager.instance.userId);
        assertEquals("Back garden", AccountManager.instance.devices.get(0).username);
    }

    /** The web view in the view, as the Facebook SDK's dialog holds its sign-in page; null when there is none. */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
    public void facebookSignInMakesTheAccountAndOpensTheDeviceList() throws Exception {
        server.addFacebookUser("fb-token-1", "10001", "Sam Person");
        launch(); // as a person starts the app
        // No screen of this version opens the Facebook screen: it is started by itself.
        ActivityFacebookLogin screen = Robolectric.buildActivity(ActivityFacebookLogin.class).setup().get();
        screen.findViewById(com.pelvilor.manythingviewer.cctv.R.id.fbookbtn).performClick();
        Intent signIn = Screens.nextScreen(screen, 1000);
        Screens.assertOpened(FacebookActivity.class, signIn);
        // As on a phone: the manifest's INTERNET permission is granted at install, there is no Facebook app to start,
        // and Android names the screen that started the SDK's for a result (Robolectric does each only when asked).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, signIn);
        shadowOf(started.get()).setCallingActivity(screen.getComponentName());
        FacebookActivity facebook = started.setup().get();
        // Robolectric's web view loads nothing: the test plays the browser, whose sign-in ends at the SDK's redirect
        // with the token and the user id in its signed request.
        ShadowLooper.idleMainLooper();
        WebView page = webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String signed = "signature." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"user_id\":\"10001\"}".getBytes(StandardCharsets.UTF_8));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=fb-token-1&expires_in=3600&signed_request=" + signed);
        shadowOf(screen).receiveResult(signIn, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        Screens.assertOpened(ActivityDeviceList.class, Screens.nextScreen(screen, 10000));
        assertEquals("true", AccountManager.instance.prefs.getString("facebookLogin", ""));
        assertEquals("true", AccountManager.instance.prefs.getString("isLoggedIn", ""));
        assertEquals(server.facebookAccount("10001").uid, AccountManager.instance.userId);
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
