package com.stealthcopter.networktools.subnet;

/**
 * Stand-in for networktools' Device: a host of the subnet that answered a ping.
 */
public class Device {
    public String ip;
    public String hostname;
    public String mac;

    public Device(String ip, String hostname, String mac) {
        this.ip = ip;
        this.hostname = hostname;
        this.mac = mac;
    }
}
