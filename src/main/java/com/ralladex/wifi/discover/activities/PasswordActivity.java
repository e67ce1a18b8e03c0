/*
 * Shows one Wi-Fi network taken from Constants.wifiModel: its signal level, MAC, connection state,
 * IP details and a bottom button whose action follows that state. refreshUi chooses among three
 * states: connected (button opens Wi-Fi settings), saved on the device (button calls
 * connectToNetwork), or unknown (button makes a random string whose length comes from the
 * spinner). isNetworkKnown sets networkId, which connectToNetwork relies on, and it runs before
 * each connect tap. connectToNetwork polls through a Handler that onDestroy stops. onCreate may
 * also show an interstitial owned by MainActivity.instance, depending on Constants.ADS_COUNTER.
 */
package com.ralladex.wifi.discover.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.facebook.ads.InterstitialAd;
import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.nativeTemplates.TemplateView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.model.WifiModel;
import com.ralladex.wifi.discover.utils.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PasswordActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public WifiModel network;
    public TextView ssidText, macAddressText, connectedText, signalStrengthText, distanceText;
    public ImageView signalImage;
    public TextView signalLabel, ipTitleText, externalIpText, countryText, hostNameText,
            serviceProviderText;
    public TextView passwordText;
    public WifiManager wifiManager;
    public WifiInfo connectionInfo;
    public LinearLayout connectionLayout;
    public List<String> passwordTypes;
    public MaterialSpinner spinner;
    public Bitmap fullSignalBitmap, goodSignalBitmap, normalSignalBitmap, lowSignalBitmap;
    /**
     * Last generated string, which the copy button puts on the clipboard; onCreate fills it
     * through applySpinnerSelection.
     */
    public String password = "";
    /**
     * Both are created only in connectToNetwork, so they stay null until the first connect;
     * onDestroy checks for that.
     */
    public Handler handler;
    public Runnable connectionChecker;
    /**
     * Written by isNetworkKnown; -1 when no saved configuration matches the SSID.
     */
    public int networkId;
    public LinearLayout generatorLayout, knownLayout;
    public Button bottomButton;
    public TemplateView nativeAdView;
    public InterstitialAd interstitialAd; //Facebook Interstitial
    /**
     * Set only when the connected-state button opens Wi-Fi settings, so onResume re-checks state
     * once after that trip and not after the copy button's.
     */
    public boolean pendingSettingsReturn = false;

    /**
     * Switches to the saved configuration whose id isNetworkKnown stored, then polls every second
     * until Wi-Fi reports that exact network id as connected, or the user cancels the dialog.
     */
    public final void connectToNetwork() {
        // enableNetwork with true also disables the other saved networks, so the reconnect targets
        // this configuration.
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();

        SweetAlertDialog promptDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        promptDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        promptDialog.setTitleText(getString(R.string.network_connecting) + " " + this.network.getSsid() + " " + getString(R.string.please_wait));
        promptDialog.setCancelable(true);
        // The listener reads the handler and connectionChecker fields when the user cancels, by
        // which time the lines below have assigned them.
        promptDialog.setOnCancelListener(dialog -> handler.removeCallbacks(connectionChecker));
        promptDialog.show();

        handler = new Handler();
        connectionChecker = new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                // Reposting first keeps the poll running even when a later step throws; it stops
                // through removeCallbacks after a match, on cancel, or when the screen is destroyed.
                handler.postDelayed(this, 1000);
                WifiInfo info = wifiManager.getConnectionInfo();

                if (info != null) {
                    ConnectivityManager connectionManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (networkInfo.isConnected()) {
                        // Matches on the saved network id, not the SSID, so a connection to any
                        // other network keeps the poll going.
                        if (info.getNetworkId() == networkId) {
                            promptDialog.dismissWithAnimation();
                            // On a match, the info is stored in Constants, the model is marked
                            // connected and IP data is requested before refreshUi redraws.
                            Constants.wifiInfo = info;
                            network.setConnected(true);
                            Utils.loadIpAllData(getApplicationContext());
                            refreshUi();
                            handler.removeCallbacks(connectionChecker);
                        } else {
                            Log.e("Wifi is not connected", "");
                        }
                    } else {
                        Log.e("Right now it is not connected", "");
                    }
                } else {
                    Log.e("Wifi info is null", "");
                }
            }
        };

        // The first check runs one second after the connect calls.
        handler.postDelayed(connectionChecker, 1000);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshUi() {
        // Connected means Wi-Fi is on, the active network is a connected Wi-Fi link, and its BSSID
        // equals the model's MAC address; for example, BSSID "aa:bb:cc:dd:ee:ff" against the same
        // MAC gives true.
        if (wifiManager.isWifiEnabled()) {
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isWifiConnected = false;

            if (networkInfo != null)
                isWifiConnected = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            if (isWifiConnected) {
                connectionInfo = wifiManager.getConnectionInfo();

                // A null BSSID or null model throws inside equals, and the catch records the
                // network as not connected.
                try {
                    network.setConnected(connectionInfo.getBSSID().equals(network.getMacAddress()));
                } catch (Exception e) {
                    try {
                        network.setConnected(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                if (network != null)
                    network.setConnected(false);
            }
        } else if (network != null) {
            network.setConnected(false);
        }

        // The connected state shows the connection layout and a forget button; the else branch
        // splits into saved and unknown networks.
        if (network != null && network.isConnected()) {
            connectedText.setText(R.string.connected);
            connectedText.setTextColor(getResources().getColor(R.color.green));
            connectionLayout.setVisibility(View.VISIBLE);
            generatorLayout.setVisibility(View.GONE);
            knownLayout.setVisibility(View.GONE);
            bottomButton.setText(getString(R.string.forget));
            bottomButton.setBackgroundResource(R.drawable.red_button_rounded_corner);
        } else {
            connectedText.setText(R.string.not_connected);
            connectedText.setTextColor(getResources().getColor(R.color.red));
            connectionLayout.setVisibility(View.GONE);
            // Also refreshes networkId; a true result implies network is non-null, so the distance
            // and dBm lines below can use it.
            if (isNetworkKnown()) {
                knownLayout.setVisibility(View.VISIBLE);
                bottomButton.setText(getString(R.string.connect));
                generatorLayout.setVisibility(View.GONE);
                bottomButton.setBackgroundResource(R.drawable.green_button_rounded_corners);
                generatorLayout.setVisibility(View.GONE);
                distanceText.setText(network.getDistance() + " m");
                signalStrengthText.setText(network.getDbm());
            } else {
                bottomButton.setText(getString(R.string.generate));
                bottomButton.setBackgroundResource(R.drawable.green_button_rounded_corners);
                generatorLayout.setVisibility(View.VISIBLE);
                knownLayout.setVisibility(View.GONE);
            }
        }

        // IP details are shown only for the confirmed connection, and only after Constants.ipModel
        // has been filled in.
        if (connectionInfo != null && network != null && network.isConnected()) {
            if (Constants.ipModel != null) {
                ipTitleText.setText(Constants.ipModel.getInternalIP() != null ? Constants.ipModel.getInternalIP() : getString(R.string.not_found));
                externalIpText.setText(Constants.ipModel.getExternallIP() != null ? Constants.ipModel.getExternallIP() : getString(R.string.not_found));
                countryText.setText(Constants.ipModel.getCountryName() != null ? Constants.ipModel.getCountryName() : getString(R.string.not_found));
                hostNameText.setText(Constants.ipModel.getHostName() != null ? Constants.ipModel.getHostName() : getString(R.string.not_found));
                serviceProviderText.setText(Constants.ipModel.getIsp() != null ? Constants.ipModel.getIsp() : getString(R.string.not_found));
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Preloads the Facebook interstitial only while the counter is below 2; any exception,
            // such as a missing MainActivity instance, is printed and back navigation still
            // proceeds.
            if (Constants.ADS_COUNTER < 2) {
                MainActivity.instance.loadFbInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // The model comes from static state and may be null; the title, SSID and MAC then show
        // fallback text.
        network         = Constants.wifiModel;
        wifiManager     = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        passwordTypes   = new ArrayList<>();
        toolbar         = findViewById(R.id.toolbar);

        signalImage         = findViewById(R.id.image_signal);
        signalLabel         = findViewById(R.id.text_signal);
        ssidText            = findViewById(R.id.ssid_text_view);
        macAddressText      = findViewById(R.id.mac_address);
        connectedText       = findViewById(R.id.connected_text_view);
        ipTitleText         = findViewById(R.id.ip_title);
        externalIpText      = findViewById(R.id.external_ip);
        countryText         = findViewById(R.id.country);
        hostNameText        = findViewById(R.id.host_name);
        serviceProviderText = findViewById(R.id.service_provider);
        connectionLayout    = findViewById(R.id.connection_linear);
        bottomButton        = findViewById(R.id.bottom_btn);
        spinner             = findViewById(R.id.spinner);
        passwordText        = findViewById(R.id.text_password);
        generatorLayout     = findViewById(R.id.linear_generator);
        nativeAdView        = findViewById(R.id.google_small_native);
        knownLayout         = findViewById(R.id.known_linear);
        signalStrengthText  = findViewById(R.id.signal_strength_text_view);
        distanceText        = findViewById(R.id.distance_text_view);

        fullSignalBitmap    = BitmapFactory.decodeResource(getResources(), R.drawable.full_signal);
        goodSignalBitmap    = BitmapFactory.decodeResource(getResources(), R.drawable.good_signal);
        normalSignalBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.normal_signal);
        lowSignalBitmap     = BitmapFactory.decodeResource(getResources(), R.drawable.low_signal);

        try {
            if (network != null) {
                // Strength 1 to 5 picks the icon, tint and label; 1 and 2 share the low bitmap
                // with different tints, and other values leave the view as laid out.
                switch (network.getSignalStrength()) {
                    case 1:
                        signalImage.setColorFilter(getResources().getColor(R.color.poor_signal));
                        signalImage.setImageBitmap(lowSignalBitmap);
                        signalLabel.setText(R.string.very_poor);
                        break;
                    case 2:
                        signalImage.setColorFilter(getResources().getColor(R.color.low_signal));
                        signalImage.setImageBitmap(lowSignalBitmap);
                        signalLabel.setText(R.string.poor);
                        break;
                    case 3:
                        signalImage.setColorFilter(getResources().getColor(R.color.normal_signal));
                        signalImage.setImageBitmap(normalSignalBitmap);
                        signalLabel.setText(R.string.good);
                        break;
                    case 4:
                        signalImage.setColorFilter(getResources().getColor(R.color.good_signal));
                        signalImage.setImageBitmap(goodSignalBitmap);
                        signalLabel.setText(R.string.very_good);
                        break;
                    case 5:
                        signalImage.setColorFilter(getResources().getColor(R.color.full_signal));
                        signalImage.setImageBitmap(fullSignalBitmap);
                        signalLabel.setText(R.string.excelent);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Spinner labels; index 0 to 6 maps to lengths 7, 11, 15, 19, 22, 24 and 26 here and in
        // applySpinnerSelection, so both tables must change together. For example "WPA 64bit" at
        // index 3 gives 19 characters.
        passwordTypes.add("WEP 128bit");
        passwordTypes.add("WEP 152bit");
        passwordTypes.add("WEP 256bit");
        passwordTypes.add("WPA 64bit");
        passwordTypes.add("WPA 160bit");
        passwordTypes.add("WPA 256bit");
        passwordTypes.add("WPA 540bit");

        nativeAdView.setVisibility(View.GONE);
        spinner.setItems(passwordTypes);
        spinner.setOnItemSelectedListener((view, position, id, item) -> {
            switch (position) {
                case 0: generatePassword(7); break;
                case 1: generatePassword(11); break;
                case 2: generatePassword(15); break;
                case 3: generatePassword(19); break;
                case 4: generatePassword(22); break;
                case 5: generatePassword(24); break;
                case 6: generatePassword(26); break;
            }
        });

        if (network != null) {
            toolbar.setTitle(network.getSsid());
            ssidText.setText(network.getSsid());
            macAddressText.setText(network.getMacAddress());
        } else {
            toolbar.setTitle(R.string.network_info);
            ssidText.setText(getString(R.string.not_found));
            macAddressText.setText(getString(R.string.not_found));
        }

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_arrow_back_icon));

        // Sets the button text and layouts before the click listener reads the same state.
        refreshUi();

        try {
            // The action follows the state shown by refreshUi: settings when connected, connect
            // when saved, otherwise a new string for the current spinner length.
            bottomButton.setOnClickListener(view -> {
                try {
                    if (network != null && network.isConnected()) {
                        pendingSettingsReturn = true;
                        Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(settingsIntent);

                    } else if (isNetworkKnown()) {
                        connectToNetwork();
                    } else applySpinnerSelection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Selects index 0 and generates a 7-character string so the copy button has a value from
        // the start.
        spinner.setSelectedIndex(0);
        applySpinnerSelection();

        // Copies the current string, then opens Wi-Fi settings without setting
        // pendingSettingsReturn.
        findViewById(R.id.copy_btn).setOnClickListener(view -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.message), password);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, getString(R.string.password_copy), Toast.LENGTH_SHORT).show();

                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(settings);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Shows an ad only when the counter is exactly 0 (a negative value passes the outer check
        // but not the inner one). AdMob is tried first; Facebook is used only if it is loaded and
        // its failure flag is not set.
        if (Constants.ADS_COUNTER < 1 && Utils.canShowAds(this)) {
            //LETS SHOW INTERSTITIAL
            try {
                if (Constants.ADS_COUNTER == 0) {
                    if (MainActivity.instance.admobInterstitial.isLoaded()) {
                        MainActivity.instance.admobInterstitial.show();
                    } else {
                        if (MainActivity.instance.fbInterstitial != null && MainActivity.instance.fbInterstitial.isAdLoaded()) {
                            if (!MainActivity.instance.fbAdFailed) {
                                MainActivity.instance.fbInterstitial.show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is null if connect was never tapped; removing callbacks stops a poll still
        // running.
        if (handler != null) {
            handler.removeCallbacks(connectionChecker);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSettingsReturn) {
            pendingSettingsReturn = false;
            // Updates networkId before the redraw; the returned value is not needed here.
            isNetworkKnown();
            refreshUi();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it gets the same ad preload.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void generatePassword(int size) {
        // Each of the size characters is drawn uniformly from the pool by index using
        // SecureRandom; size 0 leaves an empty string.
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(size);
        String alphaNumbericString = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM;,.-_´{}+*][^!·$%/()=?¿'¡><|@#{";

        for (int i = 0; i < size; i++) {
            stringBuilder.append(alphaNumbericString.charAt(random.nextInt(alphaNumbericString.length())));
            // Rewritten on every pass, so after the loop password holds all size characters.
            password = stringBuilder.toString();
        }
        passwordText.setText(password);
    }

    /**
     * Saved configurations store the SSID in double quotes, so a model SSID of Home is compared
     * against "\"Home\"". The first match wins and sets networkId; a null model, null list or no
     * match sets -1, while an exception leaves networkId as it was and returns false.
     */
    public final boolean isNetworkKnown() {
        boolean value = false;
        try {
            List<WifiConfiguration> listConfigs = wifiManager.getConfiguredNetworks();
            if (network != null) {
                if (listConfigs != null) {
                    for (WifiConfiguration configuration : listConfigs) {
                        if (configuration.SSID != null && configuration.SSID.equals("\"" + network.getSsid() + "\"")) {

                            networkId = configuration.networkId;
                            value = true;
                            break;
                        }
                    }
                }
            }
            if (!value) {
                networkId = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Reads the current spinner index and uses the same index-to-length table as the spinner
     * listener; any other index leaves password unchanged.
     */
    public final void applySpinnerSelection() {
        switch (spinner.getSelectedIndex()) {
            case 0: generatePassword(7); break;
            case 1: generatePassword(11); break;
            case 2: generatePassword(15); break;
            case 3: generatePassword(19); break;
            case 4: generatePassword(22); break;
            case 5: generatePassword(24); break;
            case 6: generatePassword(26); break;
        }
    }

}
