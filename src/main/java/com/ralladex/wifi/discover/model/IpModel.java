package com.ralladex.wifi.discover.model;

/**
 * The addresses of this device: the internal one from the Wi-Fi connection and the external one
 * with its country, location, host name and ISP as an IP lookup service reports them.
 */
public class IpModel {
    /**
     * Comes from the Wi-Fi connection; the other fields come from the lookup.
     */
    private String internalIP;
    /**
     * Spelled externallIP in the field and its accessors; callers use that name. It stays null
     * until the lookup answers, so readers that wait poll this getter.
     */
    private String externallIP;
    private String countryCode;
    private String countryName;
    private String location;
    private String hostName;
    private String isp;

    public String getInternalIP() {
        return internalIP;
    }

    public void setInternalIP(String internalIP) {
        this.internalIP = internalIP;
    }

    public String getExternallIP() {
        return externallIP;
    }

    public void setExternallIP(String externallIP) {
        this.externallIP = externallIP;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }
}
