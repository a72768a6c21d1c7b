/*
 * Holds link details parsed by Gson: an endpoint address, an IotCredentials object, a thing ARN, a
 * thing name and a secret key. It only stores and returns these values, with no checks on them.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * With only the implicit no-argument constructor, Gson fills fields by reflection and any key
 * absent from the JSON leaves its field null.
 */
public class CaLink {
    @SerializedName("endpointAddress")
    private String endpointAddress;
    @SerializedName("iotCredentials")
    private IotCredentials iotCredentials;
    @SerializedName("iotThingArn")
    private String iotThingArn;
    @SerializedName("secretKey")
    private String secretKey;
    @SerializedName("thingName")
    private String thingName;

    public String getEndpointAddress() {
        return endpointAddress;
    }

    public IotCredentials getIotCredentials() {
        return iotCredentials;
    }

    public String getIotThingArn() {
        return iotThingArn;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getThingName() {
        return thingName;
    }

    public void setEndpointAddress(String endpointAddress) {
        this.endpointAddress = endpointAddress;
    }

    public void setIotCredentials(IotCredentials iotCredentials) {
        this.iotCredentials = iotCredentials;
    }

    public void setIotThingArn(String iotThingArn) {
        this.iotThingArn = iotThingArn;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }
}
