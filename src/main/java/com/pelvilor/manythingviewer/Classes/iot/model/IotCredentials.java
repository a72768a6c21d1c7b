package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * Temporary AWS credentials handed out with a CaLink for its MQTT connection.
 */
public class IotCredentials {
    @SerializedName("accessKeyId")
    private String accessKeyId;
    @SerializedName("secretAccessKey")
    private String secretAccessKey;
    @SerializedName("sessionToken")
    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
