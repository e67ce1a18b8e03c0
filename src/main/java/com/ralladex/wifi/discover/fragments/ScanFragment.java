/*
 * Shows nearby Wi-Fi access points from the system's latest scan results, with native ad
 * placeholders mixed into the list. startScan checks the location permission, the Wi-Fi connection
 * and the GPS provider, shows the GPS or refresh panel as needed, and calls scanWifi once all are
 * met. scanWifi turns each ScanResult into a WifiModel with security type, signal level, channel,
 * distance and a connected flag taken from the current BSSID. It appends each model to a plain
 * list and to an ad-interleaved list, then showWifiList hands the result to the adapter. A
 * permission grant and a return from the location settings screen both run startScan again.
 */
package com.ralladex.wifi.discover.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.adapter.WifiAdapter;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.model.WifiModel;
import com.ralladex.wifi.discover.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScanFragment extends Fragment {

    private Button btnRefresh, btnGps;
    private LinearLayout linearRefresh, linearGPS;
    /**
     * wifiModelArrayList holds only networks, arrayListWithAds holds networks with ad entries
     * mixed in, and refreshArrayList collects whatever showWifiList finally gives the adapter.
     */
    private ArrayList<WifiModel> wifiModelArrayList, arrayListWithAds, refreshArrayList;
    private WifiAdapter wifiAdapter;
    private LocationManager locationManager;
    /**
     * Set when the user is sent to location settings and never reset here, so every later onResume
     * runs startScan.
     */
    private boolean isGpsSettingsOpened = false;
    private List<ScanResult> scanResultList;
    private GridLayoutManager gridLayoutManager;
    private WifiManager wifiManager;

    /**
     * Counts the ad entries inserted during the current scan, capped at three. It is reset in
     * showWifiList.
     */
    private int nativeAdsCounter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        linearRefresh = view.findViewById(R.id.linear_refresh);
        linearGPS = view.findViewById(R.id.linear_gps);
        RecyclerView wifiRecycler = view.findViewById(R.id.wifi_recycler);

        btnGps = view.findViewById(R.id.btn_gps);
        btnRefresh = view.findViewById(R.id.btn_refresh);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        scanResultList = new ArrayList<>();
        wifiModelArrayList = new ArrayList<>();
        refreshArrayList = new ArrayList<>();
        arrayListWithAds = new ArrayList<>();

        wifiAdapter = new WifiAdapter(getActivity(), arrayListWithAds);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        wifiRecycler.setLayoutManager(gridLayoutManager);
        wifiRecycler.setAdapter(wifiAdapter);

        startScan();

        btnGps.setOnClickListener(clickedView -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            isGpsSettingsOpened = true;
            // The GPS panel is hidden straight away, and onResume checks GPS again when the user
            // returns.
            linearGPS.setVisibility(View.GONE);
        });

        btnRefresh.setOnClickListener(clickedView -> {
            linearRefresh.setVisibility(View.GONE);
            // Refresh calls scanWifi directly, skipping the permission and GPS checks in
            // startScan.
            scanWifi(false);
        });
    }

    public void startScan() {

        // Scanning needs the location permission, and on API 23 and up it also needs GPS enabled.
        // Without the permission, the matching prompt panel is shown and the permission is
        // requested.
        if (Utils.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (Utils.checkWifiConnection(wifiManager)) {
                if (checkGps()) {
                    scanWifi(false);

                    linearGPS.setVisibility(View.GONE);
                    linearRefresh.setVisibility(View.GONE);
                } else {
                    linearGPS.setVisibility(View.VISIBLE);
                }
            } else {
                // When checkWifiConnection reports false, Wi-Fi is switched on and the refresh
                // panel lets the user scan later.
                if (wifiManager != null) {
                    wifiManager.setWifiEnabled(true);
                    linearRefresh.setVisibility(View.VISIBLE);
                }

            }
        } else {

            // Without the permission, the GPS panel shows if GPS is off, otherwise the refresh
            // panel shows. A grant later reaches onRequestPermissionsResult, which runs startScan
            // again.
            if (!checkGps()) {
                linearGPS.setVisibility(View.VISIBLE);
                linearRefresh.setVisibility(View.GONE);
            } else {
                linearGPS.setVisibility(View.GONE);
                linearRefresh.setVisibility(View.VISIBLE);
            }

            requestLocationPermission(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /**
     * Reads the cached results from getScanResults instead of starting a new system scan, then
     * rebuilds the displayed lists from them.
     */
    public void scanWifi(boolean isConnectonRefresh) {

        String bssid = "";

        // When connected, the connection info is also stored in Constants.wifiInfo. Otherwise
        // bssid stays empty.
        if (((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            Constants.wifiInfo = wifiManager.getConnectionInfo();
            bssid = Constants.wifiInfo.getBSSID();
        }

        // wifiModelArrayList is not cleared here, so its size, which drives ad placement below,
        // also counts networks from earlier scans.
        if (scanResultList != null) {
            scanResultList.clear();

            if (arrayListWithAds != null) {
                arrayListWithAds.clear();
                wifiAdapter.getWifiModelArrayList().clear();

                wifiAdapter.setWifiModelArrayList(arrayListWithAds);

            }
        }

        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {

                // A null or empty result skips showWifiList, leaving the adapter with the list
                // emptied above.
                scanResultList = wifiManager.getScanResults();

                if (scanResultList != null && !scanResultList.isEmpty()) {

                    for (ScanResult scanResult : scanResultList) {
                        String s_ssid = scanResult.SSID;
                        String s_macAddress = scanResult.BSSID;

                        String capabilities = scanResult.capabilities;

                        // Locale.US keeps a dot as the decimal separator, so 3.456 becomes "3.5".
                        String distance = String.format(Locale.US, "%.1f",
                                Utils.calculateDistance(scanResult.level, scanResult.frequency));

                        int channel = Utils.convertFrequencyToChannel(scanResult.frequency);

                        int strengthNumber = Utils.calculateSignalLevel(scanResult.level, 5) + 1;

                        final WifiModel wifiModel = new WifiModel();
                        wifiModel.setMacAddress(s_macAddress);

                        // WPA is checked before WEP. A capabilities string with neither and no
                        // RSN entry holds only non-security flags such as [ESS], so it is open.
                        if (capabilities.contains("WPA")) {
                            wifiModel.setSecurityType("[WPA]");
                        }
                        else if (capabilities.contains("WEP")) {
                            wifiModel.setSecurityType("[WEP]");
                        }
                        else if (!capabilities.contains("RSN")) {
                            wifiModel.setSecurityType(getString(R.string.open));
                        }

                        // The BSSID of each scan result is compared with the BSSID of the current
                        // connection.
                        if (wifiModel.getMacAddress().equals(bssid)) {
                            wifiModel.setConnected(true);
                        } else {
                            wifiModel.setConnected(false);
                        }

                        wifiModel.setSignalStrength(strengthNumber);
                        wifiModel.setSsid(s_ssid);
                        wifiModel.setChannel(String.valueOf(channel));

                        // Level and frequency are stored unchanged as strings, in dBm and MHz.
                        wifiModel.setDbm(String.valueOf(scanResult.level));
                        wifiModel.setDistance(distance);
                        wifiModel.setMhz(String.valueOf(scanResult.frequency));

                        wifiModel.setAd(false);

                        wifiModelArrayList.add(wifiModel);

                        arrayListWithAds.add(wifiModel);

                        // An ad follows each even-numbered network until three have been added,
                        // and the second ad is the big one. With an empty plain list, the order is
                        // N N A N N BigAd N N A N, and so on.
                        if (wifiModelArrayList.size() % 2 == 0 && nativeAdsCounter < 3) {
                            WifiModel nativeAd = new WifiModel();
                            nativeAd.setAd(true);

                            if (nativeAdsCounter == 1) {
                                nativeAd.setBigAd(true);
                            } else {
                                nativeAd.setBigAd(false);
                            }

                            arrayListWithAds.add(nativeAd);

                            nativeAdsCounter++;
                        }
                    }

                    showWifiList();
                }
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }


    /**
     * When the adapter's list is non-empty, the new entries are appended to refreshArrayList, the
     * adapter is cleared and redrawn, and then it receives refreshArrayList. When the adapter's
     * list is empty, it gets refreshArrayList as is.
     */
    private void showWifiList() {
        if (wifiAdapter.getWifiModelArrayList() != null) {
            if (!wifiAdapter.getWifiModelArrayList().isEmpty()) {

                // Resetting here lets the next scan insert up to three ads again.
                nativeAdsCounter = 0;

                // refreshArrayList is never cleared in this class, so it keeps entries from every
                // earlier scan as well.
                refreshArrayList.addAll(arrayListWithAds);

                wifiAdapter.getWifiModelArrayList().clear();
                wifiAdapter.notifyDataSetChanged();

                Log.e("List size in fragment: ", String.valueOf(refreshArrayList.size()));
                wifiAdapter.setWifiModelArrayList(refreshArrayList);
            } else {
                wifiAdapter.setWifiModelArrayList(refreshArrayList);
            }

        }
    }

    /**
     * On API 23 and up, only the GPS provider counts, so network location alone returns false.
     */
    public boolean checkGps() {
        // Before API 23 (M), GPS is treated as always available.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public void requestLocationPermission(Activity activity, String[] permissions) {
        // Request code 1 is the one onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(activity, permissions,
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            case 1: {
                // Request code 1 matches requestLocationPermission. Only the first permission in
                // the result is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant shows the toast whatever the permission name, but only coarse
                    // location rescans.
                    if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        startScan();
                    }
                    Toast.makeText(getActivity(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permission_no_granted), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rescans when returning from the location settings opened by the GPS button.
        if (isGpsSettingsOpened) {
            startScan();
        }
    }
}
