package com.pelvilor.manythingviewer.Classes.iot.model;

import a8.b_2;

/**
 * Holds the endpoint address, IoT credentials, thing ARN, secret key and thing name for one link.
 * It is a plain holder with no validation, so any field may be null until set.
 */
public class CaLink {
    @b_2("endpointAddress")
    private String endpointAddress;
    @b_2("iotCredentials")
    private IotCredentials iotCredentials;
    @b_2("iotThingArn")
    private String iotThingArn;
    @b_2("secretKey")
    private String secretKey;
    @b_2("thingName")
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
