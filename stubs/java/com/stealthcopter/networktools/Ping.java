package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

/**
 * Stand-in for the networktools library's Ping (not served by any registry), written from its
 * callers: pings an address a number of times on a background thread with
 * InetAddress.isReachable and reports each time taken, then the end or the failure.
 */
public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public Ping doPing(PingListener listener) {
        new Thread(() -> {
            try {
                InetAddress inetAddress = InetAddress.getByName(address);
                for (int i = 0; i < times; i++) {
                    long start = System.nanoTime();
                    // The reachability answer is dropped, so a timeout still reports its time,
                    // unlike networktools, whose PingResult marks unreachable hosts.
                    inetAddress.isReachable(timeOutMillis);
                    listener.onResult(new PingResult((System.nanoTime() - start) / 1e6f));
                }
                listener.onFinished(new PingStats());
            } catch (Exception e) {
                listener.onError(e);
            }
        }).start();
        return this;
    }
}
