package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder for one service entry. Nothing here sets defaults and the setters accept any value,
 * so every field may be null.
 */
public class Service {
    @SerializedName("hostname")
    private String hostname;
    @SerializedName("ip")
    private String ip;
    @SerializedName("ipv4")
    private String ipv4;
    @SerializedName("ipv6")
    private String ipv6;
    /**
     * Kept as text. Nothing in this class parses it or checks its format.
     */
    @SerializedName("lastSeen")
    private String lastSeen;
    @SerializedName("macAddress")
    private String macAddress;
    @SerializedName("name")
    private String name;
    /**
     * Boxed, so getOnline() can return null. Unboxing that straight into a boolean throws a
     * NullPointerException.
     */
    @SerializedName("online")
    private Boolean online;
    /**
     * Boxed like online, so a null port must be checked before it is used as an int.
     */
    @SerializedName("port")
    private Integer port;
    @SerializedName("source")
    private String source;

    /**
     * 
     * @return
     *     The hostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * 
     * @return
     *     The ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * 
     * @return
     *     The ipv4
     */
    public String getIpv4() {
        return ipv4;
    }

    /**
     * 
     * @return
     *     The ipv6
     */
    public String getIpv6() {
        return ipv6;
    }

    /**
     * 
     * @return
     *     The lastSeen
     */
    public String getLastSeen() {
        return lastSeen;
    }

    /**
     * 
     * @return
     *     The macAddress
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The online
     */
    public Boolean getOnline() {
        return online;
    }

    /**
     * 
     * @return
     *     The port
     */
    public Integer getPort() {
        return port;
    }

    /**
     * 
     * @return
     *     The source
     */
    public String getSource() {
        return source;
    }

    /**
     * 
     * @param hostname
     *     The hostname
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * 
     * @param ip
     *     The ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 
     * @param ipv4
     *     The ipv4
     */
    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    /**
     * 
     * @param ipv6
     *     The ipv6
     */
    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    /**
     * 
     * @param lastSeen
     *     The lastSeen
     */
    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * 
     * @param macAddress
     *     The macAddress
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param online
     *     The online
     */
    public void setOnline(Boolean online) {
        this.online = online;
    }

    /**
     * 
     * @param port
     *     The port
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * 
     * @param source
     *     The source
     */
    public void setSource(String source) {
        this.source = source;
    }

}
