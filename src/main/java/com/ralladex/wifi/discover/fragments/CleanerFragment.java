/*
 * Lists the devices found on the local subnet, each enriched with vendor details looked up over
 * HTTP by its MAC address. On view creation it reads the Wi-Fi gateway address, binds an adapter
 * to the static device list in Constants, and tries a scan; the refresh button tries again.
 * FindDevicesTask walks the subnet in the background. Each device it finds is marked as the router
 * when its IP equals the gateway, then passed to getDeviceInformation, whose success callback
 * appends it to the shared list and hands that list to the adapter. When the walk finishes, a
 * progress update clears the scanning flag and hides the activity's progress indicator.
 */
package com.ralladex.wifi.discover.fragments;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.activities.MainActivity;
import com.ralladex.wifi.discover.adapter.DeviceListAdapter;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.model.DeviceModel;
import com.ralladex.wifi.discover.utils.Utils;
import com.ralladex.wifi.discover.volley.VolleyRequest;
import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CleanerFragment extends Fragment {
    private View view;
    WifiManager wifiManager;
    DhcpInfo dhcpInfo;
    /**
     * Dotted gateway address, or empty when no DHCP info is available. The background device
     * callback reads it to mark the router.
     */
    public String s_gateway;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private DeviceListAdapter deviceListAdapter;
    private LinearLayout noConnctionLinear;
    private String ipAddress = "";
    /**
     * Set when a scan is queued and cleared only once FindDevicesTask reports it has finished, so
     * this fragment instance never runs two scans at once.
     */
    private boolean isScanning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_cleaner, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // DhcpInfo.gateway is an int holding the address in little-endian byte order, which
            // intToIp turns into dotted form.
            s_gateway = intToIp(dhcpInfo.gateway);
        } else {
            s_gateway = "";
        }

        // The list is static and created only once, so it outlives this fragment. A later view
        // shows earlier results, which also keeps attemptScan from scanning again.
        if (Constants.deviceModelArrayList == null) {
            Constants.deviceModelArrayList = new ArrayList<>();
        }

        deviceListAdapter = new DeviceListAdapter(getActivity(), Constants.deviceModelArrayList);
        recyclerView = view.findViewById(R.id.device_recycler);
        noConnctionLinear = view.findViewById(R.id.no_connection_linear);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(deviceListAdapter);


        // With no stored IP model, ipAddress keeps its initial empty value.
        if (Constants.ipModel != null) {
            if (Constants.ipModel.getInternalIP() != null) {
                ipAddress = Constants.ipModel.getInternalIP();
            } else {
                ipAddress = "";
            }
        }

        // Runs on every view creation. attemptScan decides whether a scan actually starts.
        attemptScan();

        view.findViewById(R.id.btn_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptScan();
            }
        });
    }


    private void attemptScan() {
        if (Utils.isNetworkAvailable(getActivity())) {
            noConnctionLinear.setVisibility(View.GONE);
            // A scan starts only when nothing has been found yet and no scan of this view is
            // running, so a non-empty list makes both the refresh button and a recreated view do
            // nothing. The short delay lets the progress indicator appear before the task starts.
            if (Constants.deviceModelArrayList.isEmpty() && !isScanning) {
                isScanning = true;
                MainActivity.instance.enableProgress();
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FindDevicesTask().execute();
                        handler.removeCallbacks(this);
                    }
                }, 100);
            }
        } else {
            noConnctionLinear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Raw AsyncTask whose background step hands control to the subnet search library. The library
     * then reports through the two callbacks below.
     */
    class FindDevicesTask extends AsyncTask {
        private boolean isOneFound = false;
        int progress = 0;

        private boolean isFinished = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
                @Override
                public void onDeviceFound(Device device) {

                    DeviceModel deviceModel = new DeviceModel();
                    deviceModel.setDeviceIP(device.ip);
                    deviceModel.setDeviceMAC(device.mac);
                    deviceModel.setDeviceName(device.hostname);

                    // Grows by 5 for each device, so it is 15 after three devices.
                    progress += 5;

                    if (!s_gateway.isEmpty()) {
                        if (s_gateway.equals(deviceModel.getDeviceIP())) {
                            deviceModel.setRouterDevice(true);
                        }
                    } else {
                        deviceModel.setRouterDevice(false);
                    }


                    // Each device triggers its own lookup. It enters the list only when that
                    // lookup succeeds and parses.
                    getDeviceInformation(deviceModel);
                }

                @Override
                public void onFinished(ArrayList<Device> devicesFound) {
                    isFinished = true;
                    publishProgress(null);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (isFinished) {
                isScanning = false;
                MainActivity.instance.disableProgress();
            }
        }
    }

    /**
     * Builds a lookup URL from the MAC and sends it through VolleyRequest. On success it fills
     * company, address and manufacture country from the "result" object, falling back to the
     * not_found string for each missing key. It then appends the device to the shared list.
     */
    private void getDeviceInformation(final DeviceModel deviceModel) {
        String requestUrl;

        // A null MAC gives a URL with no MAC segment.
        if (deviceModel.getDeviceMAC() != null) {
            requestUrl = "https://macvendors.co/api/" + deviceModel.getDeviceMAC() + "/json";
        } else {
            requestUrl = "https://macvendors.co/api/json";
        }

        new VolleyRequest(getActivity(), Request.Method.POST,
                requestUrl, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Throws when "result" is absent. The catch below then logs the error
                            // and the device is never added.
                            JSONObject objectResult = jsonObject.getJSONObject("result");

                            if (objectResult.has("company")) {
                                String companyName = objectResult.getString("company");
                                deviceModel.setDeviceCompany(companyName);
                            } else {
                                deviceModel.setDeviceCompany(getString(R.string.not_found));
                            }

                            if (objectResult.has("address")) {
                                String address = objectResult.getString("address");
                                deviceModel.setDeviceCountryAddress(address);
                            } else {
                                deviceModel.setDeviceCountryAddress(getString(R.string.not_found));
                            }

                            if (objectResult.has("country")) {
                                String country = objectResult.getString("country");
                                // A Locale built with only a region turns a country code into its
                                // display name in the default locale, so "US" becomes "United
                                // States" on an English device.
                                Locale locale = new Locale("", country);
                                deviceModel.setDeviceManufactureCountry(locale.getDisplayCountry());
                            } else {
                                deviceModel.setDeviceManufactureCountry(getString(R.string.not_found));
                            }

                            // Entries are appended in the order responses arrive, which need not
                            // match the order of the scan.
                            Constants.deviceModelArrayList.add(deviceModel);

                            deviceListAdapter.setDeviceModelArrayList(Constants.deviceModelArrayList);

                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.e("Error", e.getMessage());
                            }

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (volleyError.getMessage() != null) {
                    Log.e("Error", volleyError.getMessage());
                }

                volleyError.printStackTrace();
            }
        });
    }

    public String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress indicator even when a scan is still running.
        MainActivity.instance.disableProgress();
    }
}
