package app.login;

import org.json.JSONObject;

/**
 * Result of logging in to a camera or recorder with the credentials the user gave.
 */
public interface LoginCallback {
    /**
     * valid is false when the device rejected the login; invalidCredentials then tells a wrong
     * password from a device not yet activated. info holds what the device reported.
     */
    void onLoginResult(boolean done, boolean valid, boolean invalidCredentials, JSONObject info);

    void onLoginCancelled();
}
