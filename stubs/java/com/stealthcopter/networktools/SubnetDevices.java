package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the networktools library's SubnetDevices (not served by any registry), written
 * from its callers: pings every address of the local IPv4 /24 on background threads and reports
 * each one that answers, with its host name from a reverse lookup and its MAC from the ARP table.
 * The local address comes from the system property networktools.localAddress (127.0.0.1 when
 * unset) and the ARP table from the file named by networktools.arpTable (/proc/net/arp).
 */
public class SubnetDevices {

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private static final int TIMEOUT_MILLIS = 2500;
    private static final int THREADS = 10;

    private final String localAddress;

    private SubnetDevices(String localAddress) {
        this.localAddress = localAddress;
    }

    public static SubnetDevices fromLocalAddress() {
        // The local address is read from a system property here, unlike networktools, which takes
        // it from the device's network interfaces.
        return new SubnetDevices(System.getProperty("networktools.localAddress", "127.0.0.1"));
    }

    public SubnetDevices findDevices(OnSubnetDeviceFound listener) {
        new Thread(() -> {
            Map<String, String> macs = readArpTable();
            String prefix = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
            ArrayList<Device> devicesFound = new ArrayList<>();
            ExecutorService executor = Executors.newFixedThreadPool(THREADS);

            for (int i = 1; i < 255; i++) {
                String ip = prefix + i;
                executor.execute(() -> {
                    try {
                        InetAddress address = InetAddress.getByName(ip);
                        if (address.isReachable(TIMEOUT_MILLIS)) {
                            Device device = new Device(ip, address.getHostName(), macs.get(ip));
                            synchronized (devicesFound) {
                                devicesFound.add(device);
                            }
                            listener.onDeviceFound(device);
                        }
                    } catch (Exception ignored) {
                        // an address that cannot be pinged is not a device
                    }
                });
            }
            executor.shutdown();
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listener.onFinished(devicesFound);
        }, "SubnetDevices").start();
        return this;
    }

    /** IP address to MAC from the ARP table: "IP address  HW type  Flags  HW address  Mask  Device". */
    private static Map<String, String> readArpTable() {
        Map<String, String> macs = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("networktools.arpTable", "/proc/net/arp")))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && !columns[3].equals("00:00:00:00:00:00")) {
                    macs.put(columns[0], columns[3]);
                }
            }
        } catch (Exception ignored) {
            // no ARP table: the devices are reported without a MAC
        }
        return macs;
    }
}
