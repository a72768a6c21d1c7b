/*
 * Runs a single-sign-on login through a nested AsyncTask. onCreate creates the KeyStoreCipher and
 * turns on retry messages. LoginTask shows a progress dialog and takes the SSO state and code
 * verifier as user and password. In the background it registers, then logs in, loads the installer
 * and starts the LoginSession, each step only after the one before succeeds. Results travel
 * through the task's timedOut and offline flags to onPostExecute, which shows an error dialog or
 * stores the login and opens ActivitySelectFunction. Account state is shared through the
 * AccountManager and LoginSession singletons.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;
import app.install.DvrInstallConfig;
import app.stream.LoginSession;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class LoginActivity extends ActivityPelvilorActivity {

    public final String logTag = "ActivityIPCameraDiscovery";
    public static DvrInstallConfig cameraDiscovery;

    public static String discoveryStatus;
    public KeyStoreCipher encryptor;
    /**
     * While false, an offline result with no registration error shows nothing at all.
     */
    public boolean shouldRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cipher is used later in onPostExecute to encrypt the stored password.
        encryptor=new KeyStoreCipher(this);
        shouldRetry = true;



    }

    /**
     * Hooks run in AsyncTask order: onPreExecute, then doInBackground, then onPostExecute.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        public boolean timedOut;
        public boolean offline;
        public String user;
        public String password;

        public LoginTask() {
            //keep error state as default - we only reset it if we succeed
            timedOut = true;
            offline = true;
            user = "";
            password = "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Removed again by dismissDialog at the start of onPostExecute.
            showDialog("", "", 3);
            AccountManager manager = AccountManager.instance;
            manager.loginMode=1;
            // ssoState and ssoCodeVerifier are copied into the task before resetAppData runs
            // below.
            user=AccountManager.instance.ssoState;
            password=AccountManager.instance.ssoCodeVerifier;
            AppUtils.resetAppData(getApplicationContext());
        }


        @Override
        public String doInBackground(String... url) {

            AccountManager manager = AccountManager.instance;

            manager.email = (user);
            manager.password = (password);
            // If register fails, timedOut stays true and offline keeps its true default, so
            // neither later step runs.
            timedOut = !manager.register(false);
            if (!timedOut) {
                // Example: register succeeds and login fails, so timedOut is false and offline is
                // true, which leads to the offline branch.
                offline = !manager.login();
            }
            if (! offline ) {
                // The installer load and the session login test the same flag, and the installer
                // is always loaded before the session login.
                manager.loadInstaller();
            }
            if (! offline ) {
                LoginSession.instance.tryLogin();
            }
            // The return value is unused; the outcome is carried by timedOut and offline.
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            dismissDialog();
            // A stored registration error takes precedence over a plain timeout message.
            if (timedOut && AccountManager.instance.registerError != null) {

                AnalyticsLogger.logPopup("login_register_error_p");

                String msg = AccountManager.instance.registerError;
                // Known server messages, matched ignoring case, are replaced by localized strings;
                // any other text is shown as received.
                if ("Sorry, unknown email/password".equalsIgnoreCase(msg))
                    msg = getResources().getString(R.string.unknown_email_password);
                else if ("Unknown username/password".equalsIgnoreCase(msg))
                    msg = getResources().getString(R.string.unknown_username_password);
                else if ("Unknown user/password".equalsIgnoreCase(msg))
                    msg = getResources().getString(R.string.unknown_user_password);
                else if ("Facebook id is different".equalsIgnoreCase(msg))
                    msg = getResources().getString(R.string.facebook_id_is_different);
                else if ("Not authenticated".equalsIgnoreCase(msg))
                    msg = getResources().getString(R.string.not_authenticated);

                showDialog("", msg, 0);
                //reset error message:
                AccountManager.instance.registerError = null;
            } else if (timedOut) {
                AnalyticsLogger.logPopup("login_register_timeout_p");
                showDialog("", AppUtils.getLocalizedString(LoginActivity.this, R.string.network_problem_error_code), 0);
            } else if (offline) {
                //if we are offline
                if (AccountManager.instance.lastError == null && shouldRetry) {
                    // With no lastError, being offline is reported as a network problem; with one
                    // set, handleServerError handles it.
                    AnalyticsLogger.logPopup("login_register_timeout_p");
                    showDialog("", AppUtils.getLocalizedString(LoginActivity.this, R.string.network_problem_error_code), 0);
                } else if (shouldRetry) {
                    AppUtils.handleServerError(LoginActivity.this);
                }
            } else {
                AccountManager manager = AccountManager.instance;
                // isLoggedIn and user are each committed before the password is written.
                manager.prefsEditor.putString("isLoggedIn", "true");
                manager.prefsEditor.commit();
                manager.prefsEditor.putString("user", AccountManager.instance.email);
                manager.prefsEditor.commit();
                if (KeyStoreCipher.keysReady) {
                    // The password is encrypted only when KeyStoreCipher.keysReady is set, and is
                    // stored as given otherwise.
                    manager.prefsEditor.putString("password", encryptor.encrypt(AccountManager.instance.password));
                } else {
                    manager.prefsEditor.putString("password", AccountManager.instance.password);
                }
                manager.prefsEditor.commit();
                AnalyticsLogger.logEvent("login", null);

                final Intent home = new Intent(LoginActivity.this, ActivitySelectFunction.class);
                // The colours are applied before the next activity starts.
                AccountManager.instance.applyColours(getBaseContext());

                startActivity(home);
            }
        }
    }
}
