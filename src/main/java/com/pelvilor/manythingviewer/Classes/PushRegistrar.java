/*
 * Obtains a push registration ID and reports it to a server. RegistrationTask checks at runtime
 * whether the ADM class can be loaded. If it can, ADM is used and this registrar becomes the ADM
 * handler's static listener. Otherwise a Google Play services status check gates an FCM token
 * lookup. registerWithServer posts the ID on its own thread, and only on an HTTP success status
 * does storeRegistrationId save it with the app version code. getStoredRegistrationId reads that
 * pair back, so an ID counts as new whenever it differs from the stored one or the version
 * changed.
 */
package com.pelvilor.manythingviewer.Classes;

import app.account.AccountManager;
import app.account.ApiClient;
import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.amazon.device.messaging.ADM;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import callbacks.SetupAction;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Registers the device's push ID with the server, using either ADM
 * or FCM, depending on the platform.
 */
public class PushRegistrar implements PelvilorADMMessageHandler.RegistrationListener {
    public static final int ZERO = 0;
    public final Context context;
    /**
     * userId and serverUrl are public and mutable, and the upload thread reads them when it runs,
     * not when registerWithServer is called.
     */
    public String userId;
    public String serverUrl;

    public PushRegistrar(Context context, String userId, String serverUrl) {
        this.context = context;
        this.userId = userId;
        this.serverUrl = serverUrl;
    }

    /**
     * Does its checks on an AsyncTask worker thread; the String parameters are never read and no
     * result is returned.
     */
    public class RegistrationTask extends AsyncTask<String, Void, Void> {
        public static final int DEFAULT_FLAG = 0;

        @Override
        public Void doInBackground(String... params) {
            // Check type of Android device.
            boolean withADM = false;
            try {
                // Throws if the ADM class is not available.
                Class.forName("com.amazon.device.messaging.ADM");
                withADM = true;
            } catch (ClassNotFoundException ignored) {
            }

            // Configure ADM or FCM as appropriate for the platform.
            if (withADM) {
                final ADM adm = new ADM(context);
                // The listener is a static field of the handler, so each run replaces whichever
                // registrar was set before with this one.
                PelvilorADMMessageHandler.listener = null;
                PelvilorADMMessageHandler.listener = PushRegistrar.this;
                // With no ADM ID yet, registration is only started and nothing is posted in this
                // run; an existing ID is posted only when it differs from the stored one, and
                // because the stored value is "" rather than null the equals call cannot throw.
                if (adm.getRegistrationId() == null) {
                    adm.startRegister();
                } else if (!getStoredRegistrationId(context).equals(adm.getRegistrationId())) {
                    registerWithServer("amazon", adm.getRegistrationId());
                }
            } else {
                boolean shouldRegister = false;

                // Look for google play services (0, 2 and 18 are accepted status codes)
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                int result = api.isGooglePlayServicesAvailable(context);
                if (result == 0 || result == 2
                        || result == 18) {
                    shouldRegister = true;
                }

                // Register with Firebase
                if (shouldRegister) {
                    String oldFcmRegId = getStoredRegistrationId(context);
                    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                    String fcmRegId = instanceId.getToken();
                    // The stored value is never null, so a null token is handled: stored "" and
                    // token null gives !"".equals(null), which is true, and the fetch runs; the
                    // same token stored under the current version skips it.
                    if (!oldFcmRegId.equals(fcmRegId)) {
                        // Fetch the current FCM token even if an old one is stored
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new SetupAction(PushRegistrar.this, 16));
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns at once and posts on a new plain thread, doing nothing when userId or serverUrl is
     * null or empty. With serverUrl "srv" and userId "42" the URL is "srv/createandroid?uid=42";
     * the auth token, ID and type travel as headers.
     */
    public void registerWithServer(final String type, final String regId) {

        // Simple create syncing task.
        new Thread() {
            @Override
            public void run() {
                if (userId != null && !userId.isEmpty() && serverUrl != null && !serverUrl.isEmpty()) {
                    final String url = serverUrl.concat("/createandroid?uid=").concat(PushRegistrar.this.userId);

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("x-token", AccountManager.instance.authToken);
                    headers.put("regid", regId);
                    headers.put("type", type);

                    String[] response = ApiClient.executeForPair(url, null, "POST", null, headers);
                    // Only element 0 is read, parsed as the status code; a non-numeric value
                    // throws inside the thread and nothing is stored. Since the ID is saved only
                    // on success, the next RegistrationTask run still sees a failed one as new.
                    if (AppUtils.isHttpSuccess(Integer.parseInt(response[0]))) {
                        storeRegistrationId(context, regId);
                    }
                }
            }
        }.start();
    }

    /**
     * Writes the ID and current version code under the same two keys getStoredRegistrationId
     * reads; commit() writes synchronously, on the upload thread that calls it.
     */
    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        int appVersion = getVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("1.0", appVersion);
        editor.commit();
    }


    /**
     * Gets the current app's version code.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception into an unchecked one, so callers such as
            // getStoredRegistrationId need no handling.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the stored registration ID, if there is one.
     */
    public final String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.isEmpty()) {
            return "";
        }
        // Ignore an ID that was stored by another app version.
        int storedVersion = prefs.getInt("1.0", Integer.MIN_VALUE);
        if (storedVersion != getVersionCode(context)) {
            return "";
        }
        return registrationId;
    }
}
