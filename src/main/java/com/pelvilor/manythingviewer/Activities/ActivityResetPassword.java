/*
 * Changes the password of the signed-in account, or in resetMode 1 the passwords of the checked
 * cameras in ActivityIPCameraChangePassword.pendingCameras. resetPassword ignores repeat taps
 * through resetEnabled and checks the three fields. It then either asks for confirmation and runs
 * ChangePasswordTask, which sends the change to the authenticator and saves the new password
 * encrypted, or starts a LoginThread for each checked Hikvision camera. Each camera outcome goes
 * through reportCameraResult, which counts successes and failures and shows one summary dialog
 * once both add up to cameraCount. restoreResetButton posts to the UI thread to re-enable the
 * button and reset its label.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.KeyStoreCipher;
import app.account.PopupDialogFragment.DialogCallback;
import com.pelvilor.manythingviewer.R;
import app.device.CameraDevice;
import app.device.CameraDevice.JsonCallback;
import app.device.DeviceEventRelay.DeviceEventCallback;
import app.device.LoginThread;
import hikvision.setup.HikCameraSetup;
import hikvision.setup.PasswordChangeListener;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.session.InstallerAccount;
import app.ui.ClearFieldsTask;
import app.ui.ResetPasswordCallback;
import app.util.AppUtils;
import app.poll.HeaderView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResetPassword extends ActivityPelvilorActivity {

	final public static int defaultFlag=0;
	
	
	/**
	 * Reset at the start of camera mode in resetPassword. cameraCount is the number of checked
	 * cameras, and the other two counters grow as results arrive in reportCameraResult.
	 */
	public int cameraCount, cameraSuccessCount, cameraFailureCount;
	/**
	 * 0 changes the account password and 1 changes camera passwords; onCreate reads it from the
	 * ResetModeKey extra.
	 */
	public int resetMode;
	
	public EditText currentPasswordField, newPasswordField, repeatNewPasswordField;
	public TextView resetPasswordText, newPasswordText;
	public ProgressBar progressBar;
	
	/**
	 * Cleared when a reset starts so repeat taps are ignored. It is set again by
	 * restoreResetButton, or when all camera results are in.
	 */
	public boolean resetEnabled;

	/**
	 * Static and synchronized, so the class lock makes calls from different callback threads
	 * update the counters one at a time. Example: with cameraCount 3, results true, false, true
	 * give 2 successes and 1 failure. On the third call the totals reach 3 and a partial-success
	 * dialog is shown.
	 */
	static synchronized public void reportCameraResult(ActivityResetPassword activity, boolean result) {
		
		if (result) {
			
			activity.cameraSuccessCount++;
		} else {
			
			activity.cameraFailureCount++;
		}
		
		// every selected camera has reported back
		if (activity.cameraFailureCount + activity.cameraSuccessCount == activity.cameraCount) {
			
			activity.resetEnabled = true;
			
			if (activity.cameraSuccessCount == activity.cameraCount) {
				
				activity.showDialogWithListener(
						AppUtils.getLocalizedString(activity, R.string.success), 
						AppUtils.getLocalizedString(activity, R.string.password_successfully_changed_cameras), 
						10,
						new ResetPasswordCallback(activity));
				
				activity.restoreResetButton();				
			} else {
				
				String title, desc;
				
				if (activity.cameraSuccessCount > 0) {
					
					title = AppUtils.getLocalizedString(activity, R.string.partial_success);
					
					// switched-on cameras still selected are the ones that failed
					String failedCameras = "";
					// A camera whose setup succeeded had selected set to false in onDevice, so it
					// is left out here. The names are joined with blank lines between them.
					for (int i = 0; i < ActivityIPCameraChangePassword.pendingCameras.size(); i++) {
						
						CameraDevice camera = ActivityIPCameraChangePassword.pendingCameras.get(i);
						
						if (camera.selected && camera.checked) {
							
							failedCameras += "\n\n" + camera.name;
						}
					}
					
					String text = 
							AppUtils.getLocalizedString(activity, R.string.password_changed_failed_cameras);
					// The localized text takes the success count and the joined names as its two
					// format arguments.
					desc = String.format(text, activity.cameraSuccessCount, failedCameras);
				
				} else {
					
					title = AppUtils.getLocalizedString(activity, R.string.error);
					desc = AppUtils.getLocalizedString(activity, R.string.password_could_not_be_changed);
				}
				
				activity.showDialog(title, desc, 10);
				activity.restoreResetButton();
			}
		}
	}
	
	public ActivityResetPassword() {
		
		resetMode = 0;
		resetEnabled = true;
	}

	public void launchCameraReset(View v) {
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only an active, connected Wi-Fi network passes; any other connection type gets the Wi-Fi
		// dialog.
		boolean isWifiConnected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;

		if (!isWifiConnected)
		{
			
			showDialog(AppUtils.getLocalizedString(this, R.string.wifi_required), 
					AppUtils.getLocalizedString(this, R.string.need_wifi_for_camera_discovery), 
					0);
			return;
		}
		
		AccountManager accountManager = AccountManager.instance;
		
		// The current account is looked up and set before the camera list screen opens.
		accountManager.setCurrentAccount(accountManager.findCurrentAccount());

		Intent intent = new Intent(this, ActivityIPCameraChangePassword.class);
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	boolean locked = lockPortrait();
    	super.onCreate(savedInstanceState);
    	if(locked) return;
		
		setContentView(R.layout.activity_reset_password);

		final Bundle extras = getIntent().getExtras();
        if (null != extras) {		
        	// getInt returns 0 when the key is missing, which leaves the screen in
        	// account-password mode.
        	resetMode = extras.getInt("ResetModeKey");
        }
		
		final Typeface tf = AppUtils.getTypefaceForStyle(Typeface.BOLD);
        
        HeaderView headerView = new HeaderView((RelativeLayout)findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);
        
        progressBar = (ProgressBar)findViewById(R.id.resetPasswordProgressBar);
        resetPasswordText = (TextView)findViewById(R.id.resetPasswordText);
       	newPasswordText = (TextView)findViewById(R.id.newPasswordText);
       	currentPasswordField = (EditText)findViewById(R.id.currentPassword);
       	newPasswordField = (EditText)findViewById(R.id.newPassword);
       	repeatNewPasswordField = (EditText)findViewById(R.id.repeatNewPassword);
		TextView currentPasswordText = (TextView)findViewById(R.id.currentPasswordText);
		TextView repeatNewPasswordText = (TextView)findViewById(R.id.repeatNewPasswordText);
		
		TextView title = headerView.titleEdit;
		
		newPasswordText.setText(R.string.new_password_);
		currentPasswordText.setText(R.string.old_password_);
		
		repeatNewPasswordText.setText(R.string.repeat_new_password_);
		title.setText(R.string.change_password);

		resetPasswordText.setTypeface(tf);
		newPasswordText.setTypeface(tf);
		repeatNewPasswordText.setTypeface(tf);
		currentPasswordText.setTypeface(tf);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The camera-reset section is hidden in camera mode and for installer accounts. Only other
		// accounts in mode 0 see it, with bold hint text.
		if (resetMode == 1) {
			
			RelativeLayout container = (RelativeLayout)findViewById(R.id.resetCameraPasswordContainer);
			container.setVisibility(View.GONE);
		} else {
			
			AccountInfo account = (AccountInfo) ServiceLocator.getAccount();

			if (account instanceof InstallerAccount) {
				
		        RelativeLayout container = (RelativeLayout)findViewById(R.id.resetCameraPasswordContainer);
		        container.setVisibility(View.GONE);
			} else {

				TextView hint1 = (TextView)findViewById(R.id.hint);
				TextView hint2 = (TextView)findViewById(R.id.resetCameraPasswordText);
				TextView hint3 = (TextView)findViewById(R.id.hint2);

				hint1.setTypeface(tf);
				hint2.setTypeface(tf);
				hint3.setTypeface(tf);
			}
		}

        AppUtils.applyThemeToGroup((RelativeLayout)findViewById(R.id.resetPasswordButton), 0);
        AppUtils.applyThemeToGroup((RelativeLayout)findViewById(R.id.resetCameraPasswordButton), 0);
	}
	
   @Override
	public void onResume() {
		super.onResume();	
	}

	@Override 
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	public synchronized void onDestroy() {
		
		super.onDestroy();	
	}
	
    public void resetPassword(View v) {

    	// Taps are ignored while a reset is in progress. Every exit below that ends the reset
    	// calls restoreResetButton to allow another try.
    	if (!resetEnabled) return;

    	resetEnabled = false;
    	
    	AccountManager accountManager = AccountManager.instance;
    	
    	// With no stored account password there is nothing to check the old-password field
    	// against, so the change is refused here.
    	if (accountManager.password == null || accountManager.password.isEmpty()) {
    		
    		showDialog(getString(R.string.error), getString(R.string.couldnt_change_password_sso), 10);
    		restoreResetButton();
    		return;
    	}
		
		resetPasswordText.setText(AppUtils.getLocalizedString(this, R.string.please_wait));
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(currentPasswordField.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(repeatNewPasswordField.getWindowToken(), 0);
    	
    	// Each empty field is reported on its own, in field order, and stops the reset.
    	if (currentPasswordField.getText().toString().isEmpty()) {
    		
    		showDialog(getString(R.string.error), getString(R.string.old_password), 10);
    		restoreResetButton();
        	return;
    	}
    	if (newPasswordField.getText().toString().isEmpty()) {
    		
    		showDialog(getString(R.string.error), getString(R.string.new_password), 10);
    		restoreResetButton();
        	return;
    	}
    	if (repeatNewPasswordField.getText().toString().isEmpty()) {
    		
    		showDialog(getString(R.string.error), getString(R.string.repeat_new_password), 10);
    		restoreResetButton();
        	return;
    	}
    	
    	if (resetMode == 0) {
    		
        	// The old password must match the one held in AccountManager, the two new entries must
        	// match, and the new one needs at least 8 characters. Only the first rule that fails
        	// is shown.
        	if (!currentPasswordField.getText().toString().equals(accountManager.password)) {

        		showDialog(getString(R.string.error), getString(R.string.unknown_user_password), 10);
        		restoreResetButton();
        	} else if(!newPasswordField.getText().toString().equals(repeatNewPasswordField.getText().toString())) {
        		
    			showDialog(getString(R.string.error), getString(R.string.passwords_do_not_match), 10);
    			restoreResetButton();
        	} else if(newPasswordField.getText().toString().length() < 8) {
        		
    			showDialog(getString(R.string.error), getString(R.string.password_8_characters_length), 10);
    			restoreResetButton();
        	} else {
        		
        		final DialogCallback changePasswordCallback = new DialogCallback() {

					 @Override
					 public void onResult(int which) {
						 
						 // Button 0 of the confirmation dialog starts the change on the server;
						 // any other choice re-enables the button.
						 if (which == 0) {
							 
					    	 String newPassword = newPasswordField.getText().toString();
							 new ChangePasswordTask(newPassword).execute();
						 } else {
							 
						     restoreResetButton();
	    					 return;
						 }
					 }

					@Override
					public void onShown() {
						
					}
				 };
				 
				showDialogWithListener(getString(R.string.change_password), 
						getString(R.string.sure_want_to_continue), 
						22, 
						changePasswordCallback);
        	}
    	} else if (resetMode == 1) {
    		
    		cameraFailureCount = 0;
    		cameraSuccessCount = 0;
    		cameraCount = 0;
    		// Checked cameras not made by Hikvision are counted here and reported as failures
    		// after the loop, once cameraCount is complete.
    		int unsupportedCount = 0;

    		if (ActivityIPCameraChangePassword.pendingCameras == null) { 
    			
    			restoreResetButton();
    			return;
    		}
   		
			for (int i = 0; i < ActivityIPCameraChangePassword.pendingCameras.size(); i++) {
    			
    			CameraDevice camera = ActivityIPCameraChangePassword.pendingCameras.get(i);
        		
        		if (!camera.checked) continue;
        		
        		cameraCount++;
        		
            	// The fields do not change between iterations, so a mismatch is caught at the
            	// first checked camera, before any LoginThread has started.
            	if (!newPasswordField.getText().toString().equals(repeatNewPasswordField.getText().toString())){
            		
        			showDialog(getString(R.string.error), getString(R.string.passwords_do_not_match), 10);
        			restoreResetButton();
        			return;
            	}
            	
        		if ("HIKVISION".equalsIgnoreCase(camera.manufacturer)) {
        			
        			camera.name = HikCameraSetup.buildDeviceName(camera);

            		new LoginThread(camera, new JsonCallback() {
            			
    					@Override
    					public void onResult(JSONObject jsonObject) {
    						
    						// A null reply, or one without a result key, counts as a failure for
    						// this camera.
    						if(jsonObject == null) {
    							
    							reportCameraResult(ActivityResetPassword.this, false);
    							return;
    						}
    						
    						if(jsonObject.has("result")){

    							boolean matched = false;
    							for(int i = 0; i < AccountManager.instance.devices.size(); i++){
    								
    								app.account.CameraDevice cloudCamera = AccountManager.instance.devices.get(i);
    								
    								// A camera is matched to a cloud device when the cloud model
    								// equals the camera's long serial. A camera with no match is
    								// reported as a failure below.
    								if(cloudCamera.model.equals(camera.longSerial)){

    									jsonObject=jsonObject.optJSONObject("result");

    									matched = true;
    									camera.uid=jsonObject.optString("uid");
    									// The uid must contain a dot. For a uid of abc.123,
    									// splitting on the literal dot gives two parts and
    									// sessionId becomes 123. A uid with fewer parts fails the
    									// camera.
    									String[] uidParts = camera.uid.split("\\.");
    									if (uidParts.length < 2) {
    										reportCameraResult(ActivityResetPassword.this, false);
    										return;
    									}
    									camera.sessionId=uidParts[1];
    									camera.host = cloudCamera.host;
    									camera.logger=jsonObject.optString("logger");

    									camera.streamName=jsonObject.optString("streamname");
    									camera.wowzaUrl=jsonObject.optString("wowza");

    									camera.brand= jsonObject.optString("authenticator").replace("https://","");
    									camera.group=jsonObject.optString("apiKey");

    									camera.username2="admin";
    									// The setup logs in as admin with the old password typed
    									// in the form.
    									camera.password=currentPasswordField.getText().toString();
    									
    									// A missing uid or host, or empty stream details, fails
    									// the camera before any connection is tried.
    									if(camera.uid == null || camera.host == null || camera.streamName.isEmpty() || camera.wowzaUrl.isEmpty()){

    										reportCameraResult(ActivityResetPassword.this, false);
    										return;
    									}
    									
                						// Any event reported by the setup counts as a failure.
                						// onDevice counts as a success and clears selected, so the
                						// camera drops out of the list of failed names.
                						DeviceEventCallback callback = new DeviceEventCallback() {

                							@Override
                							public void onEvent(String event, JSONObject object) {
                								
                								reportCameraResult(ActivityResetPassword.this, false);
                							}

                							@Override
                							public void onDevice(CameraDevice camera) {

                								camera.selected = false;
                								reportCameraResult(ActivityResetPassword.this, true);
                							}
                						};
                						
                						HikCameraSetup hsetup = new HikCameraSetup(ActivityResetPassword.this, camera, callback);
                						final String newPassword = newPasswordField.getText().toString(); 
                						// The setup connects to the camera's first address and
                						// hands a PasswordChangeListener the new password from the
                						// form.
                						hsetup.connectToFirstAddress(new PasswordChangeListener(hsetup, newPassword));
    								}
    							}
    							if (!matched) {
    								reportCameraResult(ActivityResetPassword.this, false);
    							}
    						} else {

    							reportCameraResult(ActivityResetPassword.this, false);
    							return;
    						}
    					}
        			}).start();
        		} else {
        			unsupportedCount++;
        		}
    		}
    		for (int i = 0; i < unsupportedCount; i++) {
    			reportCameraResult(this, false);
    		}
    		// With no checked cameras no result will ever arrive, so the button is re-enabled
    		// here.
    		if (cameraCount == 0) {
    			restoreResetButton();
    		}
    	}
    }

    public final void restoreResetButton() {
    	
    	// This may be called from worker threads, so the flag and label changes are posted to the
    	// UI thread.
    	runOnUiThread(new Runnable() {
			    @Override
			    public void run() {

			    	resetEnabled = true; 
			    	resetPasswordText.setText(AppUtils.getLocalizedString(ActivityResetPassword.this, R.string.reset_password));
			    }
		});
    }
    
    public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
    	
    	public final ActivityResetPassword activity = ActivityResetPassword.this;
    	public String newPassword;
    	
        public ChangePasswordTask(String newPassword) {
            super();
            this.newPassword = newPassword;
        }

        @Override
        public Boolean doInBackground(String... urls) {
        	
    	    String oldAccountPassword = "";
    	    String newAccountPassword = "";
    	    String accountEmail = "";
    	    
        	try {
				// Each value is URL-encoded as UTF-8 so characters such as & or = cannot break the
				// query. If encoding throws, the values not yet encoded keep their empty defaults.
				oldAccountPassword = URLEncoder.encode(AccountManager.instance.password, "UTF-8");
				newAccountPassword = URLEncoder.encode(newPassword, "UTF-8");
				accountEmail = URLEncoder.encode(AccountManager.instance.email, "UTF-8");
				 
			} catch (Exception e) {
				// parameters that could not be encoded stay empty
			}

    		// The result is a GET URL of the form
    		// authenticatorUrl/changepassword?email=a%40b.com&password=old&newpass=new&clientUidd=ID&,
    		// trailing ampersand included.
    		StringBuilder builder = new StringBuilder();
    		AccountManager accountManager = AccountManager.instance;
    		builder.append(accountManager.authenticatorUrl);
    		builder.append("/changepassword?");
    		builder.append("email=");builder.append(accountEmail);
    		builder.append("&");builder.append("password=");builder.append(oldAccountPassword);
    		builder.append("&");builder.append("newpass=");builder.append(newAccountPassword);
    		builder.append("&");builder.append("clientUidd=");builder.append(AppUtils.getPhoneUid());
    		builder.append("&");
    		String url = builder.toString();
    		
            String reply = "";
            
            // The request runs on this worker thread, and its reply is parsed as JSON below.
            reply = ApiClient.requestBody(url, null, "GET", new String());
        	
			try {
				JSONObject json = new JSONObject(reply);

	            // An err key shows the server's message and clears the form, and a result key
	            // means success. A reply with neither key changes nothing here.
	            if (json.has("err")) {
	            	
					showDialog(getString(R.string.error), json.getString("err"), 4);
					restoreResetStateOnUi(ActivityResetPassword.this);
	            } else if (json.has("result")) {
	            	AnalyticsLogger.logPopup("pass_change_success_p");
	            	
	    			// The new password replaces the one held in memory first, and is then stored
	    			// encrypted under the password preference key.
	    			accountManager.password = newPassword;
	    			
	        		KeyStoreCipher.putEncryptedString(ActivityResetPassword.this, accountManager.password, "password", accountManager.prefsEditor);

	    			showDialogWithListener(getString(R.string.success), 
	    					getString(R.string.password_changed_successfully), 
	    					10,
	    					new ResetPasswordConfirmListener(this));
	            }
			} catch (JSONException e) {

				// A reply that cannot be parsed also clears the form.
				e.printStackTrace();
				restoreResetStateOnUi(ActivityResetPassword.this);
			}
            
            return null;
        }
        
    	@Override
    	public void onPreExecute() {
    		
    		super.onPreExecute();
    		
    		// The label is hidden and the progress bar shown while the request runs; onPostExecute
    		// swaps them back.
    		resetPasswordText.setVisibility(View.INVISIBLE);
    		progressBar.setVisibility(View.VISIBLE);
    	}

    	@Override
    	public void onPostExecute(Boolean result) {
    		super.onPostExecute(result);

    		resetPasswordText.setVisibility(View.VISIBLE);
    		progressBar.setVisibility(View.INVISIBLE);
    		
    		// The button is re-enabled whatever the server answered.
    		restoreResetButton();
    	}
    }
    
    public static void restoreResetStateOnUi(ActivityResetPassword activity) {
    	
   	    // A ClearFieldsTask for the activity is posted to the UI thread, so this can be called
   	    // from doInBackground.
   	    activity.runOnUiThread(new ClearFieldsTask(activity));
    }
}
