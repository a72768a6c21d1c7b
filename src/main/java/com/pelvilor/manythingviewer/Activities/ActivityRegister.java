/*
 * Runs the account sign-up screen. onCreate builds the form, hides the marketing opt-in and starts
 * CheckRegionTask, which reveals the opt-in only when the authenticator's reply mentions euwest.
 * loginClick checks connectivity and field lengths before starting RegisterTask, which registers
 * and then logs in off the UI thread and leaves its outcome in the loginFailed and registeredOk
 * fields. onPostExecute reads those fields and either shows an error or stores the login in
 * preferences and opens ActivitySelectFunction. The resumed flag, kept by onResume and onPause,
 * decides whether the login-failure dialogs are shown.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.KeyStoreCipher;
import com.pelvilor.manythingviewer.R;
import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import app.poll.HeaderView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityRegister extends BaseCameraActivity {
	
	public final static int defaultFlag=0;
	
	public EditText usernameField, passwordField;
	/**
	 * Despite its name, this becomes true when the login that follows a successful registration
	 * returns false, and onPostExecute treats true as a failed login. It starts true and is only
	 * reassigned when registration succeeds.
	 */
	public boolean registeredOk = true;
	/**
	 * True when AccountManager.register returned false; written on the background thread and read
	 * in onPostExecute.
	 */
	public boolean loginFailed = true;
	public KeyStoreCipher encrypter;
	
	public CheckBox marketingEmailsCheckBox;
	public TextView marketingEmailsTextView;
	/**
	 * True between onResume and onPause; RegisterTask shows its login-failure dialogs only while
	 * this holds.
	 */
	public boolean resumed;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		AnalyticsLogger.logButtonClick("register_back_b");
	}
	
    @Override public void onCreate(Bundle savedInstanceState) {
    	
    	// When lockPortrait reports true, super.onCreate still runs but the rest of setup is
    	// skipped, so no layout or listeners are attached on this pass.
    	boolean locked = lockPortrait();
    	
    	super.onCreate(savedInstanceState);
    	
    	if(locked) return;

    	String manytingBlueHex = getResources().getString(R.color.pelvilor_blue);

    	setStatusBarColor2(manytingBlueHex);
    	
        setContentView(R.layout.activity_register);
        
   	 	AnalyticsLogger.logPageView("register_v");
   	 	
        usernameField = (EditText)findViewById(R.id.username);
        passwordField = (EditText)findViewById(R.id.password);
        TextView registerText = (TextView)findViewById(R.id.textAlreadyRegistered);
        TextView loginText = (TextView)findViewById(R.id.textLogin);
        marketingEmailsCheckBox = (CheckBox)findViewById(R.id.marketingEmailsTickbox);
        marketingEmailsTextView = (TextView) findViewById(R.id.marketingEmailsText);

        // The opt-in stays hidden and blank until CheckRegionTask posts ShowEmailOptInRunnable.
        marketingEmailsCheckBox.setVisibility(View.INVISIBLE);
        marketingEmailsTextView.setVisibility(View.INVISIBLE);
        marketingEmailsTextView.setText("");

        final int textStyle = Typeface.BOLD;
        
        Typeface typeface = AppUtils.getTypefaceForStyle(textStyle);
        registerText.setTypeface(typeface);
        loginText.setTypeface(typeface); 

        // The cast assumes the layout text is a plain String; an UnderlineSpan then covers it from
        // index 0 to its full length.
        String str = (String) loginText.getText();
        SpannableString ss = new SpannableString(str);
        UnderlineSpan us = new UnderlineSpan();
        ss.setSpan(us, 0, str.length(), 0); 
        loginText.setText(ss);

        
        HeaderView view = new HeaderView((RelativeLayout)findViewById(R.id.header), this);
        int headerBlue = getResources().getColor(R.color.pelvilor_blue); 
        view.root.setBackgroundColor(headerBlue);
        
        encrypter = new KeyStoreCipher(this);
        
        resumed = true;
       
        loginText.setOnClickListener(new View.OnClickListener() {
			     public void onClick(View v) {
			     	AnalyticsLogger.logButtonClick("register_login_here_b");
			    	final Intent intent = new Intent(ActivityRegister.this, ActivityLogIn.class);
			    	startActivity(intent);
			    	// finish removes this screen, so going back from the login screen does not
			    	// return here.
			    	finish();
			     }
			 }); 				
      
		new CheckRegionTask().execute();
    }
    
   public void tickboxTicked(View v) {
	   	AccountManager accountManager = AccountManager.instance;
	   	// 1 minus the level swaps 0 and 1: a first tap turns 0 into 1 and a second tap gives 0
	   	// again.
	   	accountManager.marketingEmailLevel = 1 - accountManager.marketingEmailLevel;
    }
    
    @Override
    public synchronized void onPause() {
    	
    	super.onPause();
    
    	resumed = false;
    }
    
    @Override
	public void onResume() {
    	super.onResume();

		resumed = true;
    }

    public void loginClick(View v) {
    	
    	AnalyticsLogger.logButtonClick("register_register_b");
    	
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	// A null active network means no connection, and only a connected network lets the checks
    	// continue.
    	boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    	
    	if (!isConnected) {
    		
    		AnalyticsLogger.logPopup("register_network_problem_p");
        	
    		showDialog("", AppUtils.getLocalizedString(this, R.string.network_problem_error_code), 0);
    		return;
    	}
    	
    	// Checks run in order: empty fields, then a username under 4 characters, then a password
    	// under 8. Each check shows one dialog and stops, so only the first problem is reported.
    	if (usernameField.getText().toString().equals("") || 
    			passwordField.getText().toString().equals("")) {
    		
    		AnalyticsLogger.logPopup("register_missing_register_dtls_p");
    		
    		showDialog("", AppUtils.getLocalizedString(this, R.string.enter_both_email_password), 0);
    		return;
    	}
    	
    	if (usernameField.getText().length() < 4) {
            
    		AnalyticsLogger.logPopup("register_short_email_p");
        	
    		showDialog("", AppUtils.getLocalizedString(this, R.string.email_4_characters_length), 0);
    	} else if (passwordField.getText().length() < 8) {
            
    		AnalyticsLogger.logPopup("register_short_password_p");
        	
    		showDialog("", AppUtils.getLocalizedString(this, R.string.password_8_characters_length), 0);
    	} else {
           	new RegisterTask().execute();
    	}
    }

    public class CheckRegionTask extends AsyncTask<String, Void, String> {
    	public final ActivityRegister activity = ActivityRegister.this;
    	
        @Override
        public String doInBackground(String... urls) {
        	
        	try{
            	ApiClient.Response response = ApiClient.executeRequest(AccountManager.instance.authenticatorUrl, null, "GET", null, null);
            	
            	// EU servers get the marketing e-mail opt-in
            	if (response.body.contains("euwest")) {
            		// The runnable touches views, so it is posted to the UI thread rather than run
            		// on this worker thread.
            		runOnUiThread(new ShowEmailOptInRunnable(this));
            	}
            	
        	}catch(Exception e){
        		// the region check is optional, failures are ignored
        	}

            return null;
        }   
    }    
    
    public class RegisterTask extends AsyncTask<String, Void, String> {
    	
        @Override
        public String doInBackground(String... urls) {
        	
        	AccountManager accountManager = AccountManager.instance;

        	accountManager.email = usernameField.getText().toString();
        	accountManager.password = passwordField.getText().toString();
        	
        	// A false result from register(true) marks the sign-up as failed, and the login step
        	// is then skipped.
        	loginFailed = !accountManager.register(true);
        	
        	// A successful registration is followed at once by a login with the same email and
        	// password.
        	if (!loginFailed)
        		registeredOk = !accountManager.login();
        	
        	// A false registeredOk here means the login just succeeded, and LoginSession is then
        	// asked to log in too.
        	if (!registeredOk)
        		LoginSession.instance.tryLogin();
        	
        	return null;
        }

        @Override
        public void onPreExecute() {
    		
            super.onPreExecute();
            
            showDialog("", "", 3);
            // loginMode is set to 1 before the background work begins; the mode-3 dialog stays up
            // until onPostExecute dismisses it.
            AccountManager.instance.loginMode = 1;
        }
        
        @Override public void onPostExecute(String result) {
        	
        	dismissDialog();

        	// Branches in order: a registration error message from the server, a registration
        	// failure without one (shown as a network problem), a failed login after registration,
        	// and otherwise success.
        	if (loginFailed && AccountManager.instance.registerError != null) {
        		
        		AnalyticsLogger.logPopup("register_register_error_p");
        		
        		showDialog("", AccountManager.instance.registerError, 0);
        		// The message is cleared after display so a later attempt does not show it again.
        		AccountManager.instance.registerError = null;
        		return;
        		
        	} else if (loginFailed) {
        		
        		AnalyticsLogger.logPopup("register_register_timeout_p");
            	
        		showDialog("", AppUtils.getLocalizedString(ActivityRegister.this, R.string.network_problem_error_code), 0);
        		
        	} else if (registeredOk) {
        		
        		// With no lastError the failed login is shown as a network problem, and with one
        		// AppUtils.handleServerError deals with it. Both are skipped once the screen has
        		// paused.
        		if (AccountManager.instance.lastError == null && resumed) {
        		
        			AnalyticsLogger.logPopup("register_register_timeout_p");
        			
        			showDialog("", AppUtils.getLocalizedString(ActivityRegister.this, R.string.network_problem_error_code), 0);
        			
        		} else if (resumed)
        			AppUtils.handleServerError(ActivityRegister.this);
        		
        	} else {
        		
        		AccountManager accountManager = AccountManager.instance;
        		
        		// Each putString is committed; isLoggedIn and user are written before the
        		// password.
        		accountManager.prefsEditor.putString("isLoggedIn", "true");
    		    accountManager.prefsEditor.commit();
    	        
    	        accountManager.prefsEditor.putString("user", accountManager.email);
    	        accountManager.prefsEditor.commit();
    	        
    	        // The password is stored encrypted when the keystore keys are ready, and as
    	        // entered otherwise.
    	        if (KeyStoreCipher.keysReady) {
    				accountManager.prefsEditor.putString("password", encrypter.encrypt(accountManager.password));
    	        } else {
    				accountManager.prefsEditor.putString("password", accountManager.password);
    	        }
    			
    	        accountManager.prefsEditor.commit();
    	        
    	        final Intent intent = new Intent(ActivityRegister.this, ActivitySelectFunction.class);
    			startActivity(intent);
        	}
        }    
    }
}
