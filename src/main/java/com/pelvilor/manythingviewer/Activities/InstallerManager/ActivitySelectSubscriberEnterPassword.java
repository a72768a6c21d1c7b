/*
 * Takes the installer's password for the chosen subscriber and logs the app into that subscriber's
 * account, falling back to the installer's own credentials when the attempt fails. The continue
 * handler saves the current credentials into ssoState and ssoCodeVerifier, then checks
 * connectivity and password length. It then runs LoginTask with pendingEmail and pendingPassword.
 * LoginTask writes those into AccountManager, registers, logs in and, on success, loads device
 * data off the main thread. It then either opens the next setup screen or starts a restoring
 * LoginTask with the saved credentials, either directly or once an error dialog is dismissed.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;
import app.account.PopupDialogFragment;
import app.poll.HeaderView;
import app.stream.LoginSession;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVR;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

public class ActivitySelectSubscriberEnterPassword extends ActivityPelvilorActivity {
    public static final String TAG = AccountManager.class.getSimpleName();
    public EditText passwordField;
    /**
     * Holds the credentials the next LoginTask will use. They are set just before each execute, to
     * either the subscriber's or the saved installer's.
     */
    public String pendingEmail;
    public String pendingPassword;
    /**
     * True while a restoring login is pending. It suppresses forward navigation and the
     * installerInSubscriberAccount flag.
     */
    public boolean skipNavigation = false;
    /**
     * Set in onCreate. The server-error and timeout handling in LoginTask runs only while it is
     * true.
     */
    public boolean isActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_subscriber_enter_password);

        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);

        TextView headerTitle = headerView.titleEdit;
        headerTitle.setText(AppUtils.getLocalizedString(this, R.string.enter_password));

        TextView passwordEmailTextView = (TextView) findViewById(R.id.subscriberPasswordEmail);
        passwordEmailTextView.setTypeface(AppUtils.getTypefaceForStyle(Typeface.ITALIC));

        AccountManager def = AccountManager.instance;
        // Shows the selected subscriber's name with their email in parentheses below it; the list
        // click copies both in.
        String str = def.ssoProvider + "\n(" + def.ssoRedirect + ")";
        passwordEmailTextView.setText(str);


        this.passwordField = (EditText) findViewById(R.id.subscriberPassword);
        RelativeLayout continueButton = (RelativeLayout) findViewById(R.id.subscriberPasswordContinueButton);
        AppUtils.applyThemeToGroup(continueButton, Typeface.NORMAL);

        KeyStoreCipher cipher = new KeyStoreCipher(this);
        isActive = true;
    }

    public void subscriberPasswordContinueButtonPressed(View view) {
        AnalyticsLogger.logButtonClick("installer_subscriber_login_b");
        AccountManager def = AccountManager.instance;

        String str = def.email;

        // Both the current login (email, password) and the selected subscriber (ssoRedirect,
        // ssoLabel) must be known, or the press does nothing.
        if(str != null && def.password != null) {
            str = def.ssoRedirect;

            if(str != null && def.ssoLabel != null) {
                // Nothing to do when the selected subscriber is already the logged-in account
                if(!str.contentEquals(def.email) || !def.ssoLabel.contentEquals(def.password)) {
                    // Cleared again after a restoring login succeeds or fails with a server
                    // error. Until then, further presses do nothing.
                    if(!skipNavigation) {
                        // Saves the installer's current credentials so a failed subscriber login
                        // can log back into them.
                        def.ssoState = def.email;
                        def.ssoCodeVerifier = def.password;
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                        if (isConnected) {
                            // The length is checked before the typed password is stored. For
                            // example, a 7-character entry only shows the dialog, while 8 or more
                            // characters proceed.
                            if (passwordField.getText().length() < 8) {
                                AnalyticsLogger.logPopup("installer_subscriber_login_too_short_password_p");
                                showDialog("", AppUtils.getLocalizedString(this, R.string.password_8_characters_length), 0);
                            } else {
                                // After a successful login, def.email and def.password equal
                                // ssoRedirect and ssoLabel. So a later press with nothing changed
                                // fails the check above and does nothing.
                                def.ssoLabel = passwordField.getText().toString();

                                pendingEmail = def.ssoRedirect;
                                pendingPassword = def.ssoLabel;

                                new LoginTask().execute();
                            }
                        } else {
                            AnalyticsLogger.logPopup("installer_subscriber_login_network_problem_p");
                            showDialog("", AppUtils.getLocalizedString(this, R.string.network_problem_error_code), 0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs one register-and-login attempt with pendingEmail and pendingPassword. onPostExecute
     * then reads the two result flags on the main thread.
     */
    public class LoginTask extends AsyncTask {
        /**
         * Defaults to true. doInBackground sets it to whether register(false) failed.
         */
        public boolean sessionMissing = true;
        /**
         * Stays true if register fails. Otherwise it is set from login() and becomes false only
         * when login() returns true, which is what the later steps and the success branch look
         * for.
         */
        public boolean serverReachable = true;

        /**
         * Any button on the error dialog starts the restoring login. skipNavigation is set so that
         * run opens no screen. If showing the dialog throws, nothing is retried.
         */
        public final void showLoginError(String title, String body) {
            try {
                showDialogWithListener(title, body, 0, new PopupDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(int button) {
                        // Log back in with the previously stored credentials
                        AccountManager def = AccountManager.instance;
                        pendingEmail = def.ssoState;
                        pendingPassword = def.ssoCodeVerifier;
                        skipNavigation = true;
                        new LoginTask().execute();
                    }

                    @Override
                    public void onShown() {}
                });
            } catch (Exception e) {
                String tag = ActivitySelectSubscriberEnterPassword.TAG;
                String tagCopy = ActivitySelectSubscriberEnterPassword.TAG;
                e.toString();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows a dialog of type 3 with empty texts, which onPostExecute dismisses before
            // anything else.
            showDialog("", "", 3);
            AccountManager def = AccountManager.instance;
            def.loginMode = 1;
        }

        @Override
        public Object doInBackground(Object[] params) {
            AccountManager def = AccountManager.instance;
            String email = ActivitySelectSubscriberEnterPassword.this.pendingEmail;
            String password = ActivitySelectSubscriberEnterPassword.this.pendingPassword;
            // These fields are written from the background thread, replacing the login that
            // AccountManager uses before register runs.
            def.email = email;
            def.password = password;
            // login() runs only after a successful register.
            this.sessionMissing = !def.register(false);

            if(!this.sessionMissing) {
                this.serverReachable = !def.login();
            }

            // This runs whatever the outcome, so the current account is picked again even after a
            // failure.
            def.setCurrentAccount(def.findCurrentAccount());

            // The four follow-up loads run in order only after login() returned true: device info,
            // camera status for visibleDevices, installer data, then the LoginSession login.
            if(!this.serverReachable) {
                def.refreshDeviceInfo();
            }

            if(!this.serverReachable) {
                def.fetchCameraStatus(def.visibleDevices);
            }

            if(!this.serverReachable) {
                def.loadInstaller();
            }

            if(!this.serverReachable) {
                LoginSession.instance.tryLogin();
            }

            // Returns null, so every outcome is carried by the two flags.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            String resultText = (String)result;
            // The dialog from onPreExecute is dismissed before any error dialog or navigation.
            dismissDialog();
            // handled keeps the branches below exclusive, so a register failure is reported once,
            // either with the server's message or as a timeout.
            boolean handled = false;

            if(this.sessionMissing) {
                AccountManager object = AccountManager.instance;

                if(object.registerError != null) {
                    AnalyticsLogger.logPopup("login_register_error_p");
                    String message = object.registerError;

                    // Known server messages are matched without regard to case and replaced with
                    // localized text. Any other message is shown as received.
                    if("Sorry, unknown email/password".equalsIgnoreCase(message)) {
                        message = ActivitySelectSubscriberEnterPassword.this.getResources().getString(R.string.unknown_email_password);
                    } else if("Unknown username/password".equalsIgnoreCase(message)) {
                        message = ActivitySelectSubscriberEnterPassword.this.getResources().getString(R.string.unknown_username_password);
                    } else if("Unknown user/password".equalsIgnoreCase(message)) {
                        message = ActivitySelectSubscriberEnterPassword.this.getResources().getString(R.string.unknown_user_password);
                    } else if("Facebook id is different".equalsIgnoreCase(message)) {
                        message = ActivitySelectSubscriberEnterPassword.this.getResources().getString(R.string.facebook_id_is_different);
                    } else if("Not authenticated".equalsIgnoreCase(message)) {
                        message = ActivitySelectSubscriberEnterPassword.this.getResources().getString(R.string.not_authenticated);
                    }

                    // Cleared so a later attempt does not report this message again.
                    object.registerError = null;
                    this.showLoginError("", message);
                    handled = true;
                }
            }

            if(this.sessionMissing && !handled) {
                AnalyticsLogger.logPopup("login_register_timeout_p");
                this.showLoginError("", AppUtils.getLocalizedString(ActivitySelectSubscriberEnterPassword.this, R.string.network_problem_error_code));
                handled = true;
            }

            AccountManager object;

            // Reached when register succeeded but login() returned false.
            if(this.serverReachable && !handled) {
                object = AccountManager.instance;
                String message;

                // Without a lastError, this is reported as a network problem, and dismissing that
                // dialog starts the restoring login.
                if(object.lastError == null && ActivitySelectSubscriberEnterPassword.this.isActive) {
                    message = ActivitySelectSubscriberEnterPassword.TAG;
                    resultText = ActivitySelectSubscriberEnterPassword.TAG;
                    AnalyticsLogger.logPopup("login_register_timeout_p");
                    this.showLoginError("", AppUtils.getLocalizedString(ActivitySelectSubscriberEnterPassword.this, R.string.network_problem_error_code));
                } else if(ActivitySelectSubscriberEnterPassword.this.isActive) {
                    AppUtils.handleServerError(ActivitySelectSubscriberEnterPassword.this);
                    // handleServerError may have reset the app and finished this screen.
                    if(!skipNavigation && !isFinishing()) {
                        pendingEmail = object.ssoState;
                        pendingPassword = object.ssoCodeVerifier;
                        skipNavigation = true;
                        new LoginTask().execute();
                    } else {
                        skipNavigation = false;
                    }
                }
            } else if(!handled) {
                // Success branch: register succeeded and login() returned true.
                String tag = ActivitySelectSubscriberEnterPassword.TAG;
                resultText = ActivitySelectSubscriberEnterPassword.TAG;
                AnalyticsLogger.logEvent("login", null);
                object = AccountManager.instance;
                // Colours are applied for the account now logged in, before the next screen opens.
                object.applyColours(ActivitySelectSubscriberEnterPassword.this.getBaseContext());

                // installerInSubscriberAccount is set only for the forward login, never for the
                // restoring one.
                if(!ActivitySelectSubscriberEnterPassword.this.skipNavigation) {
                    object.installerInSubscriberAccount = true;
                }

                // The current account is picked again after the flag is set, on top of the pick
                // made in doInBackground.
                object.setCurrentAccount(object.findCurrentAccount());

                if(!skipNavigation) {
                    // Uses the same precedence as the installer menu: installingDvr first, then
                    // installingCloudAdapter, otherwise camera discovery with LAUNCH_FLAG true.
                    if (object.installingDvr || object.installingCloudAdapter) {
                        if (object.installingDvr) {
                            Intent intent = new Intent(ActivitySelectSubscriberEnterPassword.this, ActivityAddDVR.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ActivitySelectSubscriberEnterPassword.this, NetworkAgnosticActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(ActivitySelectSubscriberEnterPassword.this, ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG", true);
                        startActivity(intent);
                    }
                } else {
                    // A successful restoring run opens nothing and clears the flag, so the
                    // continue button works again.
                    skipNavigation = false;
                }
            }
        }
    }
}
