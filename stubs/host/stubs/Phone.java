package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralladex.wifi.discover.constants.Constants;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone for runs and tests, on Robolectric's shadows of its radio: location granted and GPS
 * on, Wi-Fi on with the last scan of stubs/data/scan.tsv and connected to its first network, a
 * saved one (address 127.0.0.1, also the gateway), and the speed test's ping pointed at this machine.
 */
public final class Phone {
    private static final int LOOPBACK = 0x0100007F;   // 127.0.0.1 as Android's little-endian int

    private Phone() {
    }

    public static void setUp(Application app) throws Exception {
        // a subnet scan of an earlier test reports its end to MainActivity.instance: let it end
        // and report now, so that it cannot hide this test's progress bar
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SubnetDevices")) {
                thread.join();
            }
        }
        shadowOf(getMainLooper()).idle();
        // a phone starts the app in a new process, whose statics are unset; Robolectric keeps them between tests
        Constants.wifiModel = null;
        Constants.wifiInfo = null;
        Constants.ipModel = null;
        Constants.deviceModelArrayList = null;
        Constants.ADS_COUNTER = 0;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences(Constants.APP_PREF, Context.MODE_PRIVATE).edit()
                .putString("ping_address", "127.0.0.1").commit();

        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> scan = scanResults();
        shadowOf(wifiManager).setScanResults(scan);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + scan.get(0).SSID + "\"";
        connect(app, scan.get(0).SSID, scan.get(0).BSSID, wifiManager.addNetwork(saved));
    }

    public static List<ScanResult> scanResults() throws Exception {
        List<ScanResult> results = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "data", "scan.tsv"))) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] columns = line.split("\t");
            ScanResult result = new ScanResult();
            result.SSID = columns[0];
            result.BSSID = columns[1];
            result.capabilities = columns[2];
            result.level = Integer.parseInt(columns[3]);
            result.frequency = Integer.parseInt(columns[4]);
            results.add(result);
        }
        return results;
    }

    /** Wi-Fi connected to the network with this SSID, BSSID and saved-network id. */
    public static void connect(Application app, String ssid, String bssid, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = LOOPBACK;
        dhcpInfo.gateway = LOOPBACK;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
    }

    /** No network: Wi-Fi is on but connected to none. */
    public static void goOffline(Application app) {
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper and its clock along with real time, as on a phone, until the condition holds or the seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
