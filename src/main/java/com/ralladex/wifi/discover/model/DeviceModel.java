/*
 * Holds one device found on the network: its IP and MAC addresses, a name, the vendor company with
 * its country details, and whether it is the router. Every member is a plain getter or setter with
 * no checks. The two country fields have setters but no getters.
 */
package com.ralladex.wifi.discover.model;

/**
 * One device found on the local subnet, with the vendor details looked up from its MAC address.
 */
public class DeviceModel {
    private String deviceIP;
    private String deviceMAC;
    private String deviceName;
    private String deviceCompany;
    private String deviceCountryAddress;
    private String deviceManufactureCountry;
    /**
     * CleanerFragmentTest expects this only on the gateway's device.
     */
    private boolean routerDevice;

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceCompany() {
        return deviceCompany;
    }

    public void setDeviceCompany(String deviceCompany) {
        this.deviceCompany = deviceCompany;
    }

    public void setDeviceCountryAddress(String deviceCountryAddress) {
        this.deviceCountryAddress = deviceCountryAddress;
    }

    public void setDeviceManufactureCountry(String deviceManufactureCountry) {
        this.deviceManufactureCountry = deviceManufactureCountry;
    }

    public boolean isRouterDevice() {
        return routerDevice;
    }

    public void setRouterDevice(boolean routerDevice) {
        this.routerDevice = routerDevice;
    }
}
