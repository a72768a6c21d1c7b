/*
 * Facebook sign-in screen. onCreate styles the texts, wires up the Facebook button and a
 * registration link, and registers a login callback with the SDK's CallbackManager. Results from
 * the Facebook login flow come back through onActivityResult and are forwarded to that manager,
 * which drives the callback chain that ends in LoginTask. LoginTask registers and then logs in off
 * the main thread. Its onPostExecute then shows an error, undoes the Facebook login, or opens the
 * device list and marks the user logged in.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import app.account.AnalyticsLogger;
import app.account.AccountManager;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import com.pelvilor.manythingviewer.cctv.R;
import app.util.AppUtils;

public class ActivityFacebookLogin
        extends BaseCameraActivity {
    static final String className = ActivityFacebookLogin.class.getSimpleName();
    /**
     * Created only when onCreate does not return early.
     */
    private CallbackManager callbackManager;
    private ImageView facebookButton;
    private String loginState;
    /**
     * Written by LoginTask on its background thread and read in onPostExecute; true when
     * registration succeeded but login failed.
     */
    private boolean logoutRequired;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The catch also covers a callbackManager left null when onCreate skipped setup.
        try {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception exception) {
            (new StringBuilder("Failed to deliver activity result: ")).append(exception.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("facebook_back_b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // lockPortrait runs before super.onCreate, and a true result skips all the view and SDK
        // setup below.
        boolean finishing = lockPortrait();
        super.onCreate(savedInstanceState);
        if(!finishing) {
            // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
            requestWindowFeature(1);
            // The SDK is initialised before the CallbackManager is created and the LoginManager is
            // used.
            FacebookSdk.sdkInitialize(getApplicationContext());
            this.callbackManager = new CallbackManagerImpl();
            setContentView(R.layout.activity_facebook_login);
            AnalyticsLogger.logPageView("facebook_v");
            new HeaderView((RelativeLayout) findViewById(R.id.header), this);
            TextView facebookText = (TextView) findViewById(R.id.fbText);

            TextView textLogInWith = (TextView) findViewById(R.id.textLogInWith);
            TextView textNoAccount = (TextView) findViewById(R.id.textNoAccount);
            TextView textRegister = (TextView) findViewById(R.id.textRegister);
            TextView textDontUseFacebook = (TextView) findViewById(R.id.textDontUseFb);

            Typeface typeFeacebookText = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans300/MuseoSans300.otf");
            Typeface typeNoAccountText = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans100/MuseoSans100.otf");

            textLogInWith.setTypeface(typeFeacebookText);
            facebookText.setTypeface(typeFeacebookText);
            facebookText.setTextColor(Color.parseColor("#3b5999"));
            textNoAccount.setTypeface(typeNoAccountText);
            textRegister.setTypeface(typeNoAccountText);
            textDontUseFacebook.setTypeface(typeNoAccountText);

            String registerText = (String) textRegister.getText();
            SpannableString underlinedRegister = new SpannableString(registerText);
            // The span covers the whole text, from 0 to its length, with no flags.
            underlinedRegister.setSpan(new UnderlineSpan(), 0, registerText.length(), 0);
            textRegister.setText(underlinedRegister);

            // "0" is the default when no isLoggedIn value has been stored.
            this.loginState = AccountManager.instance.prefs.getString("isLoggedIn", "0");

            this.facebookButton = ((ImageView) findViewById(R.id.fbookbtn));
            this.facebookButton.setBackgroundResource(R.drawable.facebg);
            this.facebookButton.setOnClickListener(new ActivityFacebookLogin$2(this));

            // The callback goes on the same manager that onActivityResult feeds, which is how
            // login results reach ActivityFacebookLogin$3.
            LoginManager.getInstance().registerCallback(this.callbackManager, new ActivityFacebookLogin$3(this));
            textRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnalyticsLogger.logButtonClick("facebook_register_here_b");
                    startActivity(new Intent(ActivityFacebookLogin.this, ActivityRegister.class));
                }
            });
        }
    }

    final class LoginTask
            extends AsyncTask {
        /**
         * Starts true, so the task counts as failed unless register succeeds.
         */
        private boolean loginFailed = true;

        LoginTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Login is attempted only after registration succeeds; a false return from login sets
            // logoutRequired.
            this.loginFailed = (!AccountManager.instance.register(false));
            if (!this.loginFailed) {
                logoutRequired = !AccountManager.instance.login();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            dismissDialog();
            // Outcomes are checked in order: a register error message, a generic network failure,
            // a login failure, then success. The register error is cleared after it is shown so it
            // does not appear again.
            if ((this.loginFailed) && (AccountManager.instance.registerError != null)) {
                AnalyticsLogger.logPopup("facebook_register_error_p");
                showDialog("", AccountManager.instance.registerError, 0);
                AccountManager.instance.registerError = null;
                return;
            }
            if (this.loginFailed) {
                AnalyticsLogger.logPopup("facebook_connection_timeout_p");
                showDialog("", AppUtils.getLocalizedString(ActivityFacebookLogin.this, R.string.network_problem_error_code), 0);
                return;
            }
            // Login failed after registration: a network message is shown when lastError is null,
            // otherwise the server error is handled. The SDK is then re-initialised and logged
            // out, and facebookLogin is overwritten.
            if (logoutRequired) {
                if (AccountManager.instance.lastError == null) {
                    String str = className;
                    AnalyticsLogger.logPopup("facebook_connection_timeout_p");
                    showDialog("", AppUtils.getLocalizedString(ActivityFacebookLogin.this, R.string.network_problem_error_code), 0);
                } else {
                    AppUtils.handleServerError(ActivityFacebookLogin.this);
                }
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();
                AccountManager.instance.prefsEditor.putString("facebookLogin", "0");
                AccountManager.instance.prefsEditor.commit();
                return;
            }
            // On success the device list opens and both login flags are persisted with one commit.
            startActivity(new Intent(ActivityFacebookLogin.this, ActivityDeviceList.class));
            AccountManager.instance.prefsEditor.putString("isLoggedIn", "true");
            AccountManager.instance.prefsEditor.putString("facebookLogin", "true");
            AccountManager.instance.prefsEditor.commit();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed at the start of onPostExecute, and loginMode is
            // set before the background work reads the account state.
            showDialog("", "", 3);
            AccountManager.instance.loginMode = 0;
        }
    }
}
