/*
 * Signs in on a background thread through the shared AccountManager singleton, using single
 * sign-on values as the credentials. Before the work starts, the task shows a dialog, switches to
 * login mode 1, copies the SSO state and code verifier into its email and password fields, and
 * resets app data. The background step puts these into AccountManager, then runs register, then
 * login, then installer loading, then a session login, each step depending on the previous one
 * succeeding. Back on the UI thread, the task uses its two failure flags and AccountManager's
 * error fields to pick one of three error dialogs, or it saves the login to preferences and opens
 * the function-selection screen.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;

import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;

public class LoginHelper
{
    /**
     * The dialog code used for every error popup in onPostExecute.
     */
    public static final int DEFAULT_CODE = 0;

    public static class LoginTask extends AsyncTask<String, Void, String>
    {
        public final KeyStoreCipher keyStoreCipher;
        public final BaseCameraActivity activity;

        /**
         * Both flags start as failed, so any step that never runs counts as a failure. If register
         * fails, login is skipped and loginFailed stays true.
         */
        public boolean registerFailed = true;
        public boolean loginFailed = true;
        public String email = "";
        public String password = "";

        public LoginTask(BaseCameraActivity activity)
        {
            this.activity = activity;
            // The cipher is built with the activity as its context. It is used only to encrypt the
            // saved password.
            keyStoreCipher = new KeyStoreCipher(this.activity);
        }

        @Override
        public String doInBackground(String... params)
        {
            AccountManager.instance.email = email;
            AccountManager.instance.password = password;
            // register(false) returns success, so the result is negated to get a failure flag.
            registerFailed = !AccountManager.instance.register(false);
            if (!registerFailed)
            {
                loginFailed = !AccountManager.instance.login();
            }
            if (!loginFailed)
            {
                AccountManager.instance.loadInstaller();
            }
            // Checked a second time so that the session login also runs only after a successful
            // login, and only after the installer data has loaded.
            if (!loginFailed)
            {
                LoginSession.instance.tryLogin();
            }
            // The return value is not used; the outcome reaches onPostExecute through the two
            // flags.
            return null;
        }

        @Override
        public void onPostExecute(String value)
        {
            // Closes the progress dialog opened with code 3 in onPreExecute before any result
            // dialog is shown.
            activity.dismissDialog();
            // Branch order matters: a register failure with a server message comes first, then a
            // register failure without one, then a login failure, and success is the last case.
            if (registerFailed && AccountManager.instance.registerError != null)
            {
                AnalyticsLogger.logPopup("login_register_error_p");
                String message = AccountManager.instance.registerError;

                // Known server messages are matched ignoring case and replaced with localized
                // text. Any other message is shown as the server sent it.
                if ("Sorry, unknown email/password".equalsIgnoreCase(message))
                {
                    message = activity.getResources().getString(R.string.unknown_email_password);
                }
                else if ("Unknown username/password".equalsIgnoreCase(message))
                {
                    message = activity.getResources().getString(R.string.unknown_username_password);
                }
                else if ("Unknown user/password".equalsIgnoreCase(message))
                {
                    message = activity.getResources().getString(R.string.unknown_user_password);
                }
                else if ("Facebook id is different".equalsIgnoreCase(message))
                {
                    message = activity.getResources().getString(R.string.facebook_id_is_different);
                }
                else if ("Not authenticated".equalsIgnoreCase(message))
                {
                    message = activity.getResources().getString(R.string.not_authenticated);
                }

                activity.showDialog("", message, DEFAULT_CODE);
                // Cleared so that a later attempt without a server message falls to the
                // network-problem branch instead of showing old text.
                AccountManager.instance.registerError = null;
            }
            else if (registerFailed)
            {
                AnalyticsLogger.logPopup("login_register_timeout_p");
                String message = AppUtils.getLocalizedString(activity, R.string.network_problem_error_code);
                activity.showDialog("", message, DEFAULT_CODE);
            }
            else if (loginFailed)
            {
                // A login failure with no recorded error is treated like a timeout. A recorded
                // error is left to the shared server-error handler.
                if (AccountManager.instance.lastError == null)
                {
                    AnalyticsLogger.logPopup("login_register_timeout_p");
                    String message = AppUtils.getLocalizedString(activity, R.string.network_problem_error_code);
                    activity.showDialog("", message, DEFAULT_CODE);
                }
                else
                {
                    AppUtils.handleServerError(activity);
                }
            }
            else
            {
                // Each key is committed right after it is put, and the password gets its own
                // commit once its branch has run.
                AccountManager.instance.prefsEditor.putString("isLoggedIn", "true");
                AccountManager.instance.prefsEditor.commit();

                AccountManager.instance.prefsEditor.putString("user", AccountManager.instance.email);
                AccountManager.instance.prefsEditor.commit();

                // The password is encrypted only when the key store reports its keys ready;
                // otherwise it is saved as given.
                if (KeyStoreCipher.keysReady)
                {
                    AccountManager.instance.prefsEditor.putString("password", keyStoreCipher.encrypt(AccountManager.instance.password));
                }
                else
                {
                    AccountManager.instance.prefsEditor.putString("password", AccountManager.instance.password);
                }

                AccountManager.instance.prefsEditor.commit();

                AnalyticsLogger.logEvent("login", null);
                // Applies colours using the base context instead of the activity itself.
                AccountManager.instance.applyColours(activity.getBaseContext());

                Intent i = new Intent(activity, ActivitySelectFunction.class);
                activity.startActivity(i);
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Code 3 opens the progress dialog that onPostExecute closes.
            activity.showDialog("", "", 3);
            AccountManager.instance.loginMode = 1;
            // These replace the empty defaults and are copied into AccountManager when
            // doInBackground starts.
            email = AccountManager.instance.ssoState;
            password = AccountManager.instance.ssoCodeVerifier;
            // The reset runs on the UI thread, before any background work starts.
            AppUtils.resetAppData(activity.getApplicationContext());
        }
    }
}
