/*
 * Gson-mapped reachability record holding an IP, a reachable flag and a test time; unlike
 * AwsIotShadow's nested Reachability it has no tested field, and boxed types keep absent values
 * null.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

public class Reachability {
    @SerializedName("ip")
    private String ip;
    @SerializedName("reachable")
    private Boolean reachable;
    @SerializedName("timeTested")
    private Integer timeTested;

    public Reachability() {
    }

    public String getIp() {
        return ip;
    }

    public Boolean getReachable() {
        return reachable;
    }

    public Integer getTimeTested() {
        return timeTested;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setReachable(Boolean reachable) {
        this.reachable = reachable;
    }

    public void setTimeTested(Integer timeTested) {
        this.timeTested = timeTested;
    }
}
