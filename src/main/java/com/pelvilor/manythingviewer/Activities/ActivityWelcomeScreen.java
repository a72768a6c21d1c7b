/*
 * Runs the welcome screen. onCreate sets up the buttons, shows a dialog for any log-out reason
 * passed in the launch intent, stores the build string and asks for storage permission, and the
 * click handlers start the login paths. The demo path runs LoginTask against the shared
 * AccountManager.instance, saves the session to preferences and opens ActivitySelectUser. The
 * single sign-on path chains AuthUrlTask, ActivityWebScreens, onActivityResult, TokenExchangeTask
 * and SsoLoginTask, with stateNonce kept on the activity so the exchange can send the value whose
 * hash went out first. Each task opens dialog type 3 in onPreExecute and calls dismissDialog first
 * in onPostExecute.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;
import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import app.service.ServiceLocator;
import app.permissions.PermissionRequester;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Top-level activity which contains function buttons.
 */
public class ActivityWelcomeScreen extends BaseCameraActivity {

    public final static int DEFAULT_INT = 0;

    /**
     * Set true at the end of onCreate; LoginTask shows its failure dialogs only while this is
     * true.
     */
    public boolean isVisible = false;
    public KeyStoreCipher passwordEncryptor;
    /**
     * Single-slot array that onCreate fills with the storage permission before it is checked and
     * requested.
     */
    public String[] permissions = new String[1];

    /**
     * Random 43-character value made in AuthUrlTask.onPreExecute. Its hash goes out with the first
     * SSO request and the raw value goes to the token exchange, so it must hold its value until
     * TokenExchangeTask runs.
     */
    public String stateNonce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When lockPortrait returns true, onCreate returns right after the superclass call,
        // skipping the layout, dialogs, preferences and permission setup.
        boolean redirect = lockPortrait();
        super.onCreate(savedInstanceState);
        if (redirect) return;

        setContentView(R.layout.activity_welcome_screen);

        permissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";

        AnalyticsLogger.logPageView("welcome_v");

        TextView loginButton = (TextView)findViewById(R.id.login);

        TextView demo = (TextView)findViewById(R.id.demo);

        TextView versionTextIntro = (TextView)findViewById(R.id.versionTextIntro);

        RelativeLayout microsoftH = (RelativeLayout) findViewById(R.id.microsoftHolder);

        // hide button if version api is < 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The nonce generation in AuthUrlTask also runs only on API 26 and up, so on older
            // devices the SSO entry is hidden rather than left able to send a null stateValue.
            microsoftH.setVisibility(View.GONE);
        }

        // findViewById returns null when the layout lacks the id, so the typeface is set only on
        // views that were found.
        if (loginButton != null) {
            loginButton.setTypeface(AppUtils.getTypefaceForStyle(1));
        }
        if (demo != null) {
            demo.setTypeface(AppUtils.getTypefaceForStyle(1));
        }

        AccountManager am = AccountManager.instance;
        // Colours are applied here from the current account state and again after a successful
        // demo login, so the screens that follow use the logged-in colours.
        am.applyColours(this.getBaseContext());

        // Service Locator
        ServiceLocator.getInstance().attachActivity(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor needs API 21. The translucent-status flag is cleared and system
            // bar background drawing is enabled so the colour is actually drawn.
            getWindow().setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
        }

        // Check log out reason
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // "timeout" and "connection" both show the network-problem message under different
            // analytics popups, and "unknown" shows the different-user alert. Any other value, or
            // a missing key, shows nothing.
            String logOutReason = extras.getString("msg");

            if(logOutReason != null && logOutReason.equals("timeout")) {
                // Register timed out (slow network)
                AnalyticsLogger.logPopup("welcome_timeout_p");

                showDialog("", AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);

            } else if (logOutReason != null && logOutReason.equals("unknown")) {
                // This installation has a stale Login session
                AnalyticsLogger.logPopup("welcome_unknown_user_p");

                showDialog("", AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.alert_for_different_user), 0);

            } else if (logOutReason != null && logOutReason.equals("connection")) {
                AnalyticsLogger.logPopup("welcome_network_problem_p");
                showDialog("", AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);
            }
        }

        String currentBuild = " a(969)";
        // The build string is written under currentBuild and committed on every creation of this
        // screen.
        am.prefsEditor.putString("currentBuild", currentBuild);
        am.prefsEditor.commit();

        // Runtime permission requests apply only on API 23 and up. On older devices the
        // hasPermissions result has no effect.
        if(!AppUtils.hasPermissions(this, permissions) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester.requestPermissions(this, permissions, 0);
        }

        // LoginTask uses this cipher to encrypt the saved password when KeyStoreCipher.keysReady
        // is true.
        passwordEncryptor = new KeyStoreCipher(this);

        isVisible = true;

        versionTextIntro.setTypeface(AppUtils.getTypefaceForStyle(1));
        versionTextIntro.setTextColor(Color.parseColor("#999999"));
        String versionName = "12.2.0 a(969)";

        versionTextIntro.setText(versionName);
    }

    /**
     * Without a call to super, the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // NOOP
    }


    /**
     * ServiceLocator is reset before LoginTask.onPreExecute reads the saved email and password
     * from it. Without a connection, only the network dialog is shown and no task starts.
     */
    public void demo(View v) {
        // Demo login button onClick
        AnalyticsLogger.logButtonClick("welcome_demo_b");

        // Reset Service Locator
        ServiceLocator.getInstance().reset();

        // check for network availability
        if (isNetworkConnected()) {
            new LoginTask().execute();
        } else {
            AnalyticsLogger.logPopup("login_network_problem_p");

            showDialog("",
                    AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code),
                    0);

        }
    }

    public void logIn(View v) {

        AnalyticsLogger.logButtonClick("welcome_login_b");
        Intent loginScreen = new Intent(ActivityWelcomeScreen.this, ActivityLogIn.class);
        startActivity(loginScreen);

    }

    /**
     * Any exception thrown while starting AuthUrlTask is swallowed, so a failed start shows
     * nothing beyond the logged click.
     */
    public void microsoftButton(View v) {

        AnalyticsLogger.logButtonClick("sso_microsoft_b");
        try {
            new AuthUrlTask().execute();
        } catch (Exception ex) {
            // NOOP
        }

    }

    public void registerOnClick(View v) {

        Intent register = new Intent(ActivityWelcomeScreen.this, ActivityRegister.class);
        startActivity(register);

    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network (null), it returns false.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Opens ActivityVideoPlayer with the resource URL in the url extra, or shows the network
     * dialog when offline. playTutorial below does the same with a different URL resource.
     */
    public void playIntro(View v) {

        if (isNetworkConnected()) {
            String introUrl = getString(R.string.intro_video_url);

            Intent videoPlayer = new Intent(ActivityWelcomeScreen.this, ActivityVideoPlayer.class);
            videoPlayer.putExtra("url", introUrl);
            startActivity(videoPlayer);
        } else {
            showDialog("",
                    AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);
        }

    }

    public void playTutorial(View v) {

        if (isNetworkConnected()) {
            String tutUrl = getString(R.string.tutorial_video_url);

            Intent videoPlayer = new Intent(ActivityWelcomeScreen.this, ActivityVideoPlayer.class);
            videoPlayer.putExtra("url", tutUrl);
            startActivity(videoPlayer);
        } else {
            showDialog("",
                    AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);
        }

    }

    /**
     * Demo login. onPreExecute reads the saved credentials on the UI thread, doInBackground
     * registers and logs in, and onPostExecute picks the outcome. timedOut and failed both start
     * true, so any step that is skipped leaves them reporting failure.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {

        public String email;
        public String password;
        public boolean timedOut = true;
        public boolean failed = true;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showDialog("", "", 3);

            // loginMode is set before the background work reads AccountManager.instance.
            AccountManager.instance.loginMode = 1;
            email = ServiceLocator.getInstance().getSavedEmail();
            password = ServiceLocator.getInstance().getSavedPassword();
        }

        @Override
        public String doInBackground(String... arg0) {
            AccountManager am = AccountManager.instance;
            am.email = email;
            am.password = password;

            // The assignment inside the condition sets timedOut true when register(false) returns
            // false, and login runs only when register returned true. Example: register false
            // gives timedOut true and failed still true; register true and login true give both
            // false.
            if (!(timedOut = !am.register(false))) {
                failed = !am.login();
            }
            // loadInstaller and LoginSession.tryLogin run only after register and login both
            // succeeded.
            if (!failed)
                am.loadInstaller();

            if (!failed) {
                // demo logged in here
                LoginSession.instance.tryLogin();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {

            dismissDialog();

            // Registration token request timed out
            if (timedOut && AccountManager.instance.registerError != null) {

                AnalyticsLogger.logPopup("login_register_error_p");

                // Known server texts are compared ignoring case and replaced with localized
                // strings; any other text is shown as received. Example: "NOT AUTHENTICATED"
                // matches and shows R.string.not_authenticated.
                String errorStr = AccountManager.instance.registerError;
                if ("Sorry, unknown email/password".equalsIgnoreCase(errorStr))
                    errorStr = getResources().getString(R.string.unknown_email_password);
                else if("Unknown username/password".equalsIgnoreCase(errorStr))
                    errorStr = getResources().getString(R.string.unknown_username_password);
                else if("Unknown user/password".equalsIgnoreCase(errorStr))
                    errorStr = getResources().getString(R.string.unknown_user_password);
                else if("Facebook id is different".equalsIgnoreCase(errorStr))
                    errorStr = getResources().getString(R.string.facebook_id_is_different);
                else if("Not authenticated".equalsIgnoreCase(errorStr))
                    errorStr = getResources().getString(R.string.not_authenticated);

                showDialog("", errorStr, 0);
                // Cleared so a later attempt does not show this message again.
                AccountManager.instance.registerError = null;

                return;
            } else if (timedOut) {

                // Register failed without an error text, so the failure is reported as a network
                // problem.
                AnalyticsLogger.logPopup("login_register_timeout_p");

                showDialog("",
                        AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);
                return;
            }

            // Login timed out or server error
            if (failed) {

                // A null lastError means there is no server message, so the network dialog is
                // shown; otherwise AppUtils.handleServerError handles it. Both run only while
                // isVisible is true.
                if (AccountManager.instance.lastError == null) {

                    if (isVisible) {
                        AnalyticsLogger.logPopup("login_register_timeout_p");

                        showDialog("",
                                AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code), 0);
                    }

                } else if (isVisible) {
                    AppUtils.handleServerError(ActivityWelcomeScreen.this);
                }
            } else {
                AccountManager am = AccountManager.instance;
                am.prefsEditor.putString("isLoggedIn", "true");
                am.prefsEditor.commit();
                am.prefsEditor.putString("user", am.email);
                am.prefsEditor.commit();

                // When keysReady is false, the password is stored as given rather than through
                // passwordEncryptor.
                if (KeyStoreCipher.keysReady) {
                    am.prefsEditor.putString("password", passwordEncryptor.encrypt(am.password));
                } else {
                    am.prefsEditor.putString("password", am.password);
                }
                am.prefsEditor.commit();


                // dispatch login event
                AnalyticsLogger.logEvent("login", null);

                // Reset colors based on login
                am.applyColours(ActivityWelcomeScreen.this.getBaseContext());

                // Demo login always continues to ActivitySelectUser, unlike SsoLoginTask, which
                // chooses the screen by device count.
                Intent selectUserIntent = new Intent(ActivityWelcomeScreen.this, ActivitySelectUser.class);
                startActivity(selectUserIntent);
            }
        }
    }

    /*
        SSO Authentication
     */

    public class AuthUrlTask extends AsyncTask<String, Void, String> {

        /**
         * Set from the location field of the reply. It stays null on any failure, which
         * onPostExecute turns into the unknown-error dialog.
         */
        public String locationUrl;
        /**
         * Hash of stateNonce sent to start the login. It stays null below API 26 or when
         * generation throws.
         */
        public String stateValue;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showDialog("", "", 3);

            try {

                byte bytes[] = new byte[32];

                // getInstanceStrong and java.util.Base64 need API 26. Below that nothing is
                // generated, so stateValue stays null and stateNonce keeps whatever it held
                // before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Base64 of 32 bytes is 44 characters ending in one '=', so substring(0, 43)
                    // drops the padding. Replacing '/' with '_' and '+' with '-' makes the string
                    // URL-safe.
                    SecureRandom.getInstanceStrong().nextBytes(bytes);
                    byte[] encoded = Base64.getEncoder().encode(bytes);
                    stateNonce = new String(encoded);
                    stateNonce = stateNonce.substring(0, 43);
                    stateNonce = stateNonce.replace("/", "_");
                    stateNonce = stateNonce.replace("+", "-");

                    final byte[] hashBytes;
                    try {
                        // Takes the SHA-256 of the nonce's UTF-8 bytes. BigInteger with signum 1
                        // reads the digest as positive, and %064x pads to 64 lowercase hex digits,
                        // restoring leading zeros that the number would drop.
                        hashBytes = MessageDigest.getInstance("SHA-256")
                                .digest(stateNonce.getBytes(StandardCharsets.UTF_8));
                        stateValue = String.format("%064x", new BigInteger(1, hashBytes));
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                        stateValue = null;
                    }

                    // Convert hex string to byte array
                    int len = stateValue.length();
                    byte[] data = new byte[len / 2];
                    // Turns each pair of hex digits back into one byte, giving the 32 digest bytes
                    // again. Example: "a3" gives (10 << 4) + 3 = 163, stored as byte -93.
                    for (int i = 0; i < len; i += 2) {
                        data[i / 2] = (byte) ((Character.digit(stateValue.charAt(i), 16) << 4)
                                + Character.digit(stateValue.charAt(i+1), 16));
                    }
                    // The 32 digest bytes again encode to 44 Base64 characters with one pad, which
                    // are trimmed to 43 and made URL-safe the same way as the nonce.
                    byte[] hashEncoded = Base64.getEncoder().encode(data);
                    stateValue = new String(hashEncoded);

                    stateValue = stateValue.substring(0, 43);
                    stateValue = stateValue.replace("/", "_");
                    stateValue = stateValue.replace("+", "-");
                }

            } catch (Exception ex) { }
        }

        @Override
        public String doInBackground(String... arg0) {
            try {
                // Runs off the UI thread with stateValue as it stands. Any exception, including a
                // reply without location, leaves locationUrl null.
                JSONObject reply = AccountManager.instance.startAzureLogin(stateValue);
                locationUrl = reply.getString("location");
            } catch (Exception ex) { }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            dismissDialog();

            if (locationUrl == null) {
                showDialog(AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.sorry),
                        AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.unknown_error), 0);
                return;
            }

            // open new WebActivity for server's reply
            startActivityForResult(
                    new Intent(ActivityWelcomeScreen.this, ActivityWebScreens.class)
                            .putExtra("type", -1)
                            .putExtra("title", getString(R.string.log_in))
                            .putExtra("url", locationUrl)
                            .putExtra("webViewType",1),
                    1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(data != null && data.getExtras() != null) {

            Bundle extras = data.getExtras();

            Uri result = Uri.parse(extras.getString("url"));
            String resultUrl = result.getAuthority();
            String resultUrlPath = result.getPath();
            String resultScheme = result.getScheme();
            String authCode = result.getQueryParameter("code");

            String resultUrlS = resultScheme + "://" + resultUrl + resultUrlPath;
            new TokenExchangeTask(resultUrlS, authCode)
                    .execute();
        }
    }

    /**
     * Sends the callback URL, the raw stateNonce whose hash went out in AuthUrlTask, and the code,
     * then keeps the tokens from the reply.
     */
    public class TokenExchangeTask extends AsyncTask<String,Void,String> {

        public String callbackUrl;
        public String authCode;

        public String idToken;
        public String refreshToken;

        public TokenExchangeTask(String callbackUrl, String authCode) {
            this.callbackUrl = callbackUrl;
            this.authCode = authCode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog("","",3);
        }

        @Override
        public String doInBackground(String... code) {
            JSONObject reply = null;

            try {
                // If refresh_token is missing, idToken is already set and refreshToken stays null,
                // so SsoLoginTask still runs. A missing id_token leaves idToken null, and the
                // error dialog is shown.
                reply = AccountManager.instance.exchangeAzureCode(callbackUrl, stateNonce, authCode);
                idToken = reply.getString("id_token");
                refreshToken = reply.getString("refresh_token");
            } catch (Exception ex) { }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            dismissDialog();

            if (idToken == null) {
                showDialog(AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.sorry),
                        AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.unknown_error), 0);
                return;
            }

            new SsoLoginTask(idToken, refreshToken).execute();
        }
    }

    public class SsoLoginTask extends AsyncTask<String,Void,String> {

        public String idToken;
        public String refreshToken;

        /**
         * Starts at 0. If the first login call throws, it stays 0 and onPostExecute falls to the
         * default branch.
         */
        public int statusCode;

        public SsoLoginTask(String idToken, String refreshToken) {
            this.idToken = idToken;
            this.refreshToken = refreshToken;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog("","",3);
        }

        @Override
        public String doInBackground(String... code) {
            try {
                AccountManager am = AccountManager.instance;
                statusCode = am.loginWithAzure(idToken, refreshToken);

                // A 307 gets exactly one more attempt. loadInstaller runs only on 200, and if it
                // throws, statusCode is still 200.
                if (statusCode == 307) {
                    //retry to catch redirection
                    statusCode = am.loginWithAzure(idToken, refreshToken);
                }
                if (statusCode == 200) {
                    am.loadInstaller();
                }

            } catch (Exception ex) {}
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            dismissDialog();

            switch (statusCode) {
                // Session flags and the user go to preferences. The next screen is
                // ActivitySelectUser when am.hasDevices() is true, otherwise
                // ActivitySelectFunction.
                case 200 : {

                    AccountManager am = AccountManager.instance;
                    am.prefsEditor.putString("isLoggedIn", "true");
                    am.prefsEditor.commit();
                    am.prefsEditor.putString("isLoggedInSSO", "true");
                    am.prefsEditor.commit();
                    am.prefsEditor.putString("user", am.email);
                    am.prefsEditor.commit();

                    AnalyticsLogger.logEvent("login", null);

                    if (am.hasDevices()) {
                        startActivity(new Intent(ActivityWelcomeScreen.this, ActivitySelectUser.class));
                    } else {
                        startActivity(new Intent(ActivityWelcomeScreen.this, ActivitySelectFunction.class));
                    }
                } break;
                case 404 : {
                    // no account was created for this user
                    showDialog(AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.sorry),
                            AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.no_account_created), 0);
                } break;
                case 409 : {
                    // the account wasn't converted to SSO
                    showDialog(AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.sorry),
                            AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.account_not_converted_azure), 0);
                } break;
                // Covers 0 after an exception, a second 307 and any other status.
                default : {
                    showDialog(AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.sorry),
                            AppUtils.getLocalizedString(ActivityWelcomeScreen.this, R.string.unknown_error), 0);
                } break;
            }
        }
    }

}
