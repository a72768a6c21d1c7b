package com.pelvilor.manythingviewer.Classes.iot.model;

import a8.b_2;

/**
 * Reachability result with IP, reachable flag and test time. All fields are boxed, so a value
 * never set stays null rather than false or 0.
 */
public class Reachability {
    @b_2("ip")
    private String ip;
    @b_2("reachable")
    private Boolean reachable;
    @b_2("timeTested")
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
