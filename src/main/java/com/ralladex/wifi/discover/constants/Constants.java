/*
 * Holds app-wide static state shared between screens: the selected network, the current WifiInfo,
 * the discovered device list and an IP model. Alongside these it keeps fixed preference keys and
 * ad placement identifiers.
 */
package com.ralladex.wifi.discover.constants;

import android.net.wifi.WifiInfo;

import com.ralladex.wifi.discover.model.DeviceModel;
import com.ralladex.wifi.discover.model.IpModel;
import com.ralladex.wifi.discover.model.WifiModel;

import java.util.ArrayList;

public class Constants {
    public static WifiModel wifiModel;
    public static WifiInfo wifiInfo;
    public static final String APP_PREF = "app_pref";
    public static final String RATE_PREF = "rate_pref";
    public static final String OK = "ok";
    public static ArrayList<DeviceModel> deviceModelArrayList;
    public static IpModel ipModel;

    /**
     * This static int starts at 0 and keeps its value for the life of the process, shared by any
     * code that reads or changes it.
     */
    public static int ADS_COUNTER;

    public static final String INTERSTITIAL_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static final String NATIVE_AD_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static final String NATIVE_BANNER_AD_ID = "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID";
    public static final String BANNER_ID = "YOUR_FB_BANNER_PLACEMENT_ID";


    public static final String GOOGLE_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String GOOGLE_BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";

}
