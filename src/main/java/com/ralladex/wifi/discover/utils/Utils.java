package com.ralladex.wifi.discover.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.Request;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.json.JsonParser;
import com.ralladex.wifi.discover.model.IpModel;
import com.ralladex.wifi.discover.volley.VolleyRequest;

public class Utils {
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkWifiConnection(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Distance in metres from the free-space path loss of a signal of levelInDb dBm at
     * frequencyInMHz: 20 log10(d) = 27.55 - 20 log10(f) + |level|.
     */
    public static double calculateDistance(double levelInDb, double frequencyInMHz) {
        // With 2437 MHz and -60 dBm: 27.55 - 67.74 + 60 = 19.81, divided by 20 gives 0.99, so
        // about 9.8 m. The abs makes +60 give the same result as -60.
        double exponent = (27.55 - (20 * Math.log10(frequencyInMHz)) + Math.abs(levelInDb)) / 20.0;
        return Math.pow(10.0, exponent);
    }

    /**
     * Channel of a 2.4 GHz (1 to 14) or 5 GHz frequency; -1 for any other band.
     */
    public static int convertFrequencyToChannel(int freq) {
        // Channel 14 is off the 5 MHz grid of the others, so it is matched exactly.
        if (freq == 2484) {
            return 14;
        } else if (freq >= 2412 && freq < 2484) {
            // 2412 gives 1, 2437 gives 6 and 2472 gives 13; a frequency between grid points rounds
            // down.
            return (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= 5825) {
            // 5180 gives 36 and 5825 gives 165.
            return (freq - 5000) / 5;
        }
        // Also -1 for frequencies below 2412, and between 2484 and 5170.
        return -1;
    }

    /**
     * The signal level from 0 to numLevels - 1: -100 dBm or weaker is 0, -55 dBm or stronger is the
     * top level, and the levels split the range between evenly.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        }
        // Integer division truncates. With 5 levels, -80 dBm gives 20 * 4 / 45 = 1; with numLevels
        // 1 every rssi gives 0.
        return (rssi - MIN_RSSI) * (numLevels - 1) / (MAX_RSSI - MIN_RSSI);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, hence the check before isConnected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Constants.ipModel gets the internal address of the Wi-Fi connection at once, and the external
     * details when the lookup answers.
     */
    public static void loadIpAllData(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final String internalIP = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

        // Replaced at once, so earlier external details never sit beside a new internal address;
        // the external fields stay null until the answer arrives.
        Constants.ipModel = new IpModel();
        Constants.ipModel.setInternalIP(internalIP);

        new VolleyRequest(context, Request.Method.GET, "https://wtfismyip.com/json", null,
                response -> {
                    IpModel ipModel = JsonParser.parseJsonIpModel(response);
                    // Set before the model is published, so readers never see it without the
                    // internal address.
                    ipModel.setInternalIP(internalIP);
                    Constants.ipModel = ipModel;
                },
                error -> Log.e("IP lookup", String.valueOf(error.getMessage())));
    }

    /**
     * Ads are shown only while some network is connected.
     */
    public static boolean canShowAds(Context context) {
        return isNetworkAvailable(context);
    }
}
