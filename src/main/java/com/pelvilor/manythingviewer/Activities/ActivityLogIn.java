/*
 * Signs a user in with email and password. loginClick checks the network and field lengths on the
 * UI thread. LoginTask then copies the fields into AccountManager and, in the background,
 * registers, logs in, loads the installer and starts a LoginSession. On success the task saves
 * login state and credentials to AccountManager's preferences and opens ActivitySelectUser or
 * ActivitySelectFunction, depending on whether the account has devices; on failure it maps the
 * error to a dialog. isVisible, toggled by onPause and onResume, keeps session-error dialogs from
 * appearing while the screen is not in front.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;
import app.service.ServiceLocator;
import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityLogIn extends BaseCameraActivity {
    public static final int NO_ERROR = 0;
    public boolean isVisible;
    public KeyStoreCipher passwordCipher;
    public EditText usernameField;
    public EditText passwordField;

    /**
     * Snapshots of the text fields, taken on the UI thread in onPreExecute, so that doInBackground
     * never reads views from its worker thread.
     */
    public String emailText;
    public String passwordText;

    public void loginClick(View view) {
        AnalyticsLogger.logButtonClick("login_login_b");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Any connected network type passes; with no connection the task is never started.
        boolean connected = (netInfo != null && netInfo.isConnected());

        if (connected) {
            // Checks run in order and stop at the first failure: empty fields, then a username
            // under 4 characters (such as abc), then a password under 8 characters (such as one of
            // seven).
            if (usernameField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                AnalyticsLogger.logPopup("login_missing_login_details_p");
                showDialog("", AppUtils.getLocalizedString(this, R.string.enter_both_email_password), 0);
            } else if (usernameField.getText().length() < 4) {
                AnalyticsLogger.logPopup("login_too_short_email_p");
                showDialog("", AppUtils.getLocalizedString(this, R.string.email_4_characters_length), 0);
            } else if (passwordField.getText().length() < 8) {
                AnalyticsLogger.logPopup("login_too_short_password_p");
                showDialog("", AppUtils.getLocalizedString(this, R.string.password_8_characters_length), 0);
            } else {
                // The task takes no parameters because onPreExecute reads the fields itself.
                new LoginTask().execute(new String[0]);
            }
        } else {
            AnalyticsLogger.logPopup("login_network_problem_p");
            showDialog("", AppUtils.getLocalizedString(this, R.string.network_problem_error_code), 0);
        }
    }

    public class LoginTask extends AsyncTask<String, String, String> {
        public boolean loginFailed;
        public boolean sessionFailed;

        public LoginTask() {
            super();
            this.loginFailed = true;
            // Both flags start true, so any step that never runs counts as failed; a rejected
            // register leaves sessionFailed true and skips every later step.
            this.sessionFailed = true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog("", "", 3);

            AccountManager.instance.loginMode = 1;
            emailText = usernameField.getText().toString();
            passwordText = passwordField.getText().toString();
        }

        @Override
        public String doInBackground(String... params) {
            AccountManager am = AccountManager.instance;
            am.email = emailText;
            am.password = passwordText;
            // register(false) sets loginFailed. login() runs only after register succeeds, and
            // loadInstaller and tryLogin run only after login succeeds.
            this.loginFailed = !am.register(false);
            if (!loginFailed) {
                this.sessionFailed = !am.login();
            }
            if (!sessionFailed) {
                am.loadInstaller();
            }

            if (!sessionFailed) {
                LoginSession.instance.tryLogin();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            dismissDialog();

            String errorMsg;
            // Failure branches are checked in order: a register failure with a server message,
            // then a register failure without one, then a session failure. Only the first branch
            // that applies is shown.
            if (loginFailed && AccountManager.instance.registerError != null) {
                AnalyticsLogger.logPopup("login_register_error_p");
                errorMsg = AccountManager.instance.registerError;

                // Known server messages are matched case-insensitively and replaced by localized
                // strings; any other message is shown exactly as the server sent it.
                if ("Sorry, unknown email/password".equalsIgnoreCase(errorMsg)) {
                    errorMsg = getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(errorMsg)) {
                    errorMsg = getResources().getString(R.string.unknown_username_password);
                } else if ("Unknown user/password".equalsIgnoreCase(errorMsg)) {
                    errorMsg = getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(errorMsg)) {
                    errorMsg = getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(errorMsg)) {
                    errorMsg = getResources().getString(R.string.not_authenticated);
                }
                showDialog("", errorMsg, 0);
				// Clearing the message keeps a later failed attempt that has no message of its own
				// from showing this one again.
				AccountManager.instance.registerError = null;
            } else if (loginFailed) {
                AnalyticsLogger.logPopup("login_register_timeout_p");
                showDialog("", AppUtils.getLocalizedString(ActivityLogIn.this,
						R.string.network_problem_error_code), 0);
			} else if (sessionFailed) {
                // With no lastError, a session failure is reported as a network problem; otherwise
                // AppUtils.handleServerError takes over. Neither is shown while the screen is not
                // visible.
                if (AccountManager.instance.lastError == null && isVisible) {
                    AnalyticsLogger.logPopup("login_register_timeout_p");
                    showDialog("", AppUtils.getLocalizedString(ActivityLogIn.this,
                            R.string.network_problem_error_code), 0);
                } else if (isVisible) {
                    AppUtils.handleServerError(ActivityLogIn.this);
                }
            } else {
                AccountManager am = AccountManager.instance;
                // Each value is committed separately, so the writes reach storage one after
                // another.
                am.prefsEditor.putString("isLoggedIn", "true");
                am.prefsEditor.commit();

                am.prefsEditor.putString("isLoggedInSSO", "false");
                am.prefsEditor.commit();

                am.prefsEditor.putString("user", am.email);
                am.prefsEditor.commit();

                KeyStoreCipher keyCipher = passwordCipher;
                // The password is encrypted with the KeyStoreCipher created in onCreate when its
                // keys are ready; otherwise the entered text is stored as it is.
                if (KeyStoreCipher.keysReady) {
                    am.prefsEditor.putString("password", keyCipher.encrypt(am.password));
                } else {
                    am.prefsEditor.putString("password", am.password);
                }

                am.prefsEditor.commit();

                AnalyticsLogger.logEvent("login", null);

                am.applyColours(getBaseContext());

                // Accounts with devices go to ActivitySelectUser, and all others go to
                // ActivitySelectFunction.
                if (am.hasDevices()) {
                    startActivity(new Intent(ActivityLogIn.this, ActivitySelectUser.class));
                } else {
                    startActivity(new Intent(ActivityLogIn.this, ActivitySelectFunction.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("login_back_b");
    }

    @Override
    public void onCreate(Bundle b) {
        // lockPortrait is called before super.onCreate. When it returns true, setup stops right
        // after super.onCreate, with no layout or listeners bound.
        boolean locked = lockPortrait();
        super.onCreate(b);
        if (locked) {
            return;
        }
        setContentView(R.layout.activity_login);
        AnalyticsLogger.logPageView("login_v");

        // Bind to layout
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);

        TextView textNoAccount = (TextView) findViewById(R.id.textNoAccount);
        final TextView textRegister = (TextView) findViewById(R.id.textRegister);
        final TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);

        // Apply font
        Typeface typeFace = AppUtils.getTypefaceForStyle(Typeface.NORMAL);
        forgotPassword.setTypeface(typeFace);
        textNoAccount.setTypeface(typeFace);
        textRegister.setTypeface(typeFace);

        // Add underline to text
        AppUtils.underlineText(forgotPassword);
        AppUtils.underlineText(textRegister);

        passwordCipher = new KeyStoreCipher(this);
        isVisible = true;

        textRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("login_register_here_b");
                startActivity(new Intent(ActivityLogIn.this, ActivityRegister.class));
                // This screen is finished, so pressing back from registration does not return
                // here.
                finish();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("login_forgotten_password_b");
                // Opens the forgot-password URL from ServiceLocator in ActivityWebScreens with
                // type 15 and webViewType 2.
                startActivity(new Intent(ActivityLogIn.this, ActivityWebScreens.class)
                        .putExtra("type", 15)
                        .putExtra("title", getString(R.string.forgotten_your_password))
                        .putExtra("url", ServiceLocator.getInstance().getForgotPasswordUrl())
						.putExtra("webViewType", 2));
            }
        });

        AccountManager.instance.applyColours(getBaseContext());
        ServiceLocator.getInstance().init(this);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        // Cleared so a LoginTask that finishes in the background shows no session-error dialog on
        // a hidden screen.
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    public void showHidePassword(View view) {
        EditText mPasswordText = (EditText) findViewById(R.id.password);

        // Reacts only to the show_pass_btn view, and only when the password field exists.
        if (mPasswordText != null && view.getId() == R.id.show_pass_btn) {
            // Switches between masked and plain text and swaps the eye icon to match.
            if (mPasswordText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                ((ImageView) view).setImageResource(R.drawable.ic_visibility_off);
                mPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_visibility);
                mPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the switch.
            mPasswordText.setSelection(mPasswordText.getText().length());
        }
    }
}
