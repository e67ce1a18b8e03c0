/*
 * Holds one Wi-Fi network's details with a getter and setter per field and no checks, so values
 * are stored as given and unset fields read as null, 0 or false.
 */
package com.ralladex.wifi.discover.model;

import java.io.Serializable;

/**
 * Being Serializable lets a whole instance be put in a Bundle or Intent extra; every field is a
 * String, int or boolean.
 */
public class WifiModel implements Serializable {
    private String ssid;
    private String macAddress;
    private String securityType;
    /**
     * Boolean fields use isX and setX accessor names, for example isConnected() and
     * setConnected(boolean).
     */
    private boolean isConnected;
    /**
     * dbm, channel, mhz and distance (in metres) are stored as display strings. signalStrength and
     * signalLevel hold the numeric values.
     */
    private String dbm;
    private String distance;
    /**
     * signalStrength and signalLevel are separate ints; nothing here derives one from the other or
     * from dbm.
     */
    private int signalStrength;
    private String channel;
    private String mhz;
    private int signalLevel;
    /**
     * Two independent flags declared together; both start false.
     */
    private boolean isAd,isBigAd;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getDbm() {
        return dbm;
    }

    public void setDbm(String dbm) {
        this.dbm = dbm;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMhz() {
        return mhz;
    }

    public void setMhz(String mhz) {
        this.mhz = mhz;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isBigAd() {
        return isBigAd;
    }

    public void setBigAd(boolean bigAd) {
        isBigAd = bigAd;
    }
}
