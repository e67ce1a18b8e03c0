/*
 * Drives MainActivity's scan page under Robolectric and checks the list built from the Wi-Fi scan,
 * the permission request, and the Wi-Fi and GPS panels. Each test begins from the state that setUp
 * gives: the servers started once for the JVM, and Phone.setUp granting coarse location, enabling
 * GPS and Wi-Fi, loading stubs/data/scan.tsv as the last scan and connecting to its first network.
 * A test changes one of these before building the activity, because the checks run as the activity
 * starts. It then reads the results back through the adapter's list and the panels' visibilities.
 */
package com.ralladex.wifi.discover.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.activities.MainActivity;
import com.ralladex.wifi.discover.adapter.WifiAdapter;
import com.ralladex.wifi.discover.model.WifiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubs.Phone;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    /**
     * The test's Application, used to reach the shadows of its system services and to grant or
     * deny permissions.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
    }

    /**
     * Reads the adapter's backing list rather than the views, so ad rows count whether or not they
     * end up shown.
     */
    private static List<WifiModel> rows(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.wifi_recycler);
        return ((WifiAdapter) recycler.getAdapter()).getWifiModelArrayList();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void listsTheLastScanWithTheConnectedMarkAndAdRows() throws Exception {
        // setup() takes the activity through create, start and resume, so the scan list is built
        // before the first assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // stubs/data/scan.tsv: an ad row after every second network, the second one big
        List<WifiModel> rows = rows(activity);
        // Four networks plus two ad rows: the networks sit at 0, 1, 3 and 4, and the ads at 2 and
        // 5.
        assertEquals(6, rows.size());
        WifiModel home = rows.get(0);
        assertEquals("HomeNet", home.getSsid());
        assertEquals("02:1a:2b:00:00:01", home.getMacAddress());
        assertEquals("[WPA]", home.getSecurityType());
        // Connected because Phone.setUp connects the phone to the SSID and BSSID of the scan's
        // first row.
        assertTrue(home.isConnected());
        assertEquals(5, home.getSignalStrength());
        assertEquals("Open", rows.get(1).getSecurityType());
        assertFalse(rows.get(1).isConnected());
        assertTrue(rows.get(2).isAd() && !rows.get(2).isBigAd());
        assertEquals("[WEP]", rows.get(3).getSecurityType());
        assertEquals(2, rows.get(3).getSignalStrength());
        assertEquals(1, rows.get(4).getSignalStrength());
        assertTrue(rows.get(5).isAd() && rows.get(5).isBigAd());

        // no ad is served here: the ad row hides
        RecyclerView recycler = activity.findViewById(R.id.wifi_recycler);
        // Polls the main looper for up to 20 seconds of real time until the holder at position 2
        // has collapsed to GONE.
        assertTrue(Phone.idleUntil(() -> recycler.findViewHolderForAdapterPosition(2).itemView
                .getVisibility() == View.GONE, 20));

        // a new scan arrives; refresh lists it once
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Phone.scanResults());
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(6, rows(activity).size());
        assertEquals("HomeNet", rows(activity).get(0).getSsid());
    }

    @Test
    public void withoutThePermissionAsksForItAndScansOnceGranted() {
        // Denied before the activity is built, so its startup check finds no permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, visibility(activity, R.id.linear_refresh));
        assertEquals(View.GONE, visibility(activity, R.id.linear_gps));
        assertTrue(rows(activity).isEmpty());
        // The recorded request supplies the request code that the result must carry back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow only records the request, so the test delivers the grant itself with the
        // recorded code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(6, rows(activity).size());
        assertEquals(View.GONE, visibility(activity, R.id.linear_refresh));
    }

    @Test
    public void wifiOffIsTurnedOnAndTheRefreshPanelScans() {
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        // Wi-Fi is turned off before the activity starts; the assertion below shows the app
        // turning it back on, yet no rows appear until a refresh.
        wifiManager.setWifiEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(View.VISIBLE, visibility(activity, R.id.linear_refresh));
        assertTrue(rows(activity).isEmpty());

        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(6, rows(activity).size());
    }

    @Test
    public void gpsOffShowsItsPanelWhoseButtonOpensLocationSettings() {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, visibility(activity, R.id.linear_gps));
        assertTrue(rows(activity).isEmpty());
        activity.findViewById(R.id.btn_gps).performClick();
        // getNextStartedActivity returns the intent the button started, here the system location
        // settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.GONE, visibility(activity, R.id.linear_gps));
    }
}
