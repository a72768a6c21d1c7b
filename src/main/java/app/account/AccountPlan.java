/*
 * Holds one account's plan state. The inner AsyncTask fetches the account-levels document on a
 * background thread and writes the current and next level, the change date and the level-keyed
 * plan and boost maps straight into the enclosing object. It then reports the outcome to a
 * PlanCallback on the UI thread. Separately, parseFromJson reads one plan object with an optional
 * boost and derives the effective device and age limits.
 */
package app.account;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the account information from the account-levels API
 *
 */
public class AccountPlan {

    //accountLevel: the account plan level
    //nextAccountLevel: the next account plan level scheduled for change
    public int accountLevel;
    public int nextAccountLevel;

    //effective limits, including boost adjustments
    public long effectiveMaxAge = 0;
    /**
     * A zero from either the plan or the boost forces this to zero. Otherwise the larger of the
     * two wins, so -1 on both sides stays -1.
     */
    public int maxDevices = 0;
    
    //boost settings
    public String boostType;        //the type of boost currently in effect 
    /**
     * -1 means no boost device limit, so Math.max in parseFromJson lets the plan's value win.
     */
    public int boostMaxDevices = -1;
    public long boostMaxAge = 0;
    /**
     * Stays at its previous value when a boost has no readable expires, and is reset to 0 when
     * there is no boost.
     */
    public long boostExpires = 0;
    
    //plan information
    public String type;             //the type of account 
    public String provider;         //the payment provider 
    public String planName;         //the name of the account plan 
    public long maxAge = 0;
    
    public String accountChangeDate; //the date/time the scheduled change occurs

    public static final int NONE = 0;

    /**
     * Filled by LoadAccountLevelsTask and never cleared, so a repeated load overwrites matching
     * levels but keeps levels no longer returned. A duplicate level in one response keeps the last
     * entry.
     */
    public final HashMap<Integer, JSONObject> plansByLevel = new HashMap<>();
    public final HashMap<Integer, JSONObject> boostsByLevel = new HashMap<>();

    public interface PlanCallback {
        /**
         * Called from onPostExecute on the UI thread; false covers a missing token and the parse
         * failures the task catches.
         */
        void loadAccountLevelsComplete(boolean success);
    }

    /**
     * AsyncTask used to load account level information
     */
    public class LoadAccountLevelsTask extends AsyncTask<String, Void, Boolean> {

        public final PlanCallback callback;
        public final JsonHttpClient client;
        /**
         * Raw response kept after the request, even when parsing it later fails.
         */
        public JSONObject json;

        public LoadAccountLevelsTask(PlanCallback callback) {
            this.callback = callback;
            this.client = new JsonHttpClient();
        }

        @Override
        public Boolean doInBackground(String... params) {
            boolean success = false;
            List<NameValuePair> args = new ArrayList<>();
            AccountManager accountManager = AccountManager.instance;
            // Without an auth token no request is made and the task reports false.
            if (accountManager.authToken != null) {
                try {
                    // split takes a regex, hence the escaped dot; only the part before the first
                    // dot is sent, e.g. "abc.def" sends "abc".
                    String[] parts = AppUtils.getPhoneUid().split("\\.");
                    args.add(new BasicNameValuePair("uid", parts[0]));
                    args.add(new BasicNameValuePair("token", accountManager.authToken));
                    json = client.getJson(accountManager.paymentServerUrl + "/account-levels", args);

                    // These fields are written before the arrays are read, so a JSONException
                    // further down leaves them updated while success stays false.
                    accountLevel = json.getInt("accountlevel");
                    nextAccountLevel = json.getInt("nextAccountLevel");
                    accountChangeDate = json.getString("accountChangeDate");

                    JSONArray plans = json.getJSONArray("plans");
                    JSONArray boosts = json.getJSONArray("boosts");

                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject plan = plans.getJSONObject(i);
                        plansByLevel.put(plan.getInt("account_level"), plan);
                    }

                    for (int i = 0; i < boosts.length(); i++) {
                        JSONObject boost = boosts.getJSONObject(i);
                        boostsByLevel.put(boost.getInt("account_level"), boost);
                    }

                    // Reached only after every field and array entry parsed.
                    success = true;
                } catch (IndexOutOfBoundsException ie) {
                    // reported as unsuccessful
                } catch (JSONException je) {
                    // reported as unsuccessful
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            callback.loadAccountLevelsComplete(success);
        }
    }

    /**
     * Parse JSON object containing account plan information. Calculates the effective values based on the account plan settings and any active boost settings
     */
    public void parseFromJson(JSONObject json, long now) throws JSONException {
        // -1 marks a plan without a device limit; it matches the no-boost sentinel so the max
        // below behaves the same for both.
        int planMaxDevices = -1;

        // A boost key holding JSON null is treated the same as an absent one.
        if (json.has("boost") && !json.isNull("boost")) {
            boostType = json.getJSONObject("boost").getString("type");
            // A missing or non-numeric expires is swallowed here, leaving boostExpires unchanged.
            try {
                Long expires = json.getJSONObject("boost").getLong("expires");
                if (expires != null) {
                    boostExpires = json.getJSONObject("boost").getLong("expires");
                }
            } catch (JSONException n){}
            // maxDevices and maxAge are required in a boost; a missing one throws out of the
            // method after boostType is already set.
            boostMaxDevices = json.getJSONObject("boost").getInt("maxDevices");
            boostMaxAge = json.getJSONObject("boost").getLong("maxAge");
        } else {
            // The no-boost state uses the literal string "null" as its type.
            boostType = "null";
            boostMaxDevices = -1;
            boostMaxAge = 0;
            boostExpires = 0;
        }

        // Both keys must be present; with only one, neither is read, so maxAge becomes 0 and the
        // plan device limit stays -1.
        if (json.has("maxDevices") && json.has("maxAge")) {
            planMaxDevices = json.getInt("maxDevices");
            maxAge = json.getLong("maxAge");
        } else {
            maxAge = 0;
        }
        
        // Example: plan 3 with no boost gives max(-1, 3) = 3; plan 3 with boost 10 gives 10; plan
        // 0 gives 0 whatever the boost.
        if (boostMaxDevices == 0 || planMaxDevices == 0)
            this.maxDevices = 0;
        else
            this.maxDevices = Math.max(boostMaxDevices, planMaxDevices);

        this.effectiveMaxAge = Math.max(maxAge, boostMaxAge);

        if(json.has("type")){
            this.type = json.getString("type");
        }else{
            this.type = "null";
        }

        // provider keeps its previous value when the key is absent, unlike type.
        if(json.has("provider")){
            this.provider = json.getString("provider");
        }
    }
}
