/*
 * Robolectric tests of MainActivity's device page. They cover a subnet scan that fills the shared
 * Constants.deviceModelArrayList with each device's IP, MAC, vendor and router flag, a refresh
 * that must not start a second scan while one runs, and the no-connection panel whose refresh
 * starts a scan once the phone is online. Each test builds a fresh MainActivity after
 * Servers.start and Phone.setUp. The device list is static and the tests share one process, so
 * tests clear it before checking scan behaviour.
 */
package com.ralladex.wifi.discover.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.activities.MainActivity;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.model.DeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.Phone;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class CleanerFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
    }

    /**
     * Searches a copy, because lookups may still be adding to the shared list and changing an
     * ArrayList during a for-each over it throws; returns null when no device has that IP.
     */
    private static DeviceModel device(String ip) {
        for (DeviceModel device : new ArrayList<>(Constants.deviceModelArrayList)) {
            if (ip.equals(device.getDeviceIP())) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void listsTheSubnetsDevicesWithTheirVendorsAndTheRouter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar must appear while the scan runs and then hide; the test allows up to 60
        // for the scan to finish.
        assertTrue(Phone.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 5));
        assertTrue(Phone.idleUntil(() -> progress.getVisibility() == View.GONE, 60));
        // stubs/data/arp gives 127.0.0.1 to 3 their MACs; the gateway is 127.0.0.1
        assertTrue(Phone.idleUntil(() -> device("127.0.0.1") != null && device("127.0.0.2") != null
                && device("127.0.0.3") != null, 60));
        // The gateway's device is flagged as the router and the others are not, and a MAC with no
        // known vendor gets the company "not found".
        DeviceModel router = device("127.0.0.1");
        assertEquals("Loopback Routers Ltd", router.getDeviceCompany());
        assertTrue(router.isRouterDevice());
        assertEquals("Stand-in Phones Inc", device("127.0.0.2").getDeviceCompany());
        assertFalse(device("127.0.0.2").isRouterDevice());
        assertEquals("not found", device("127.0.0.3").getDeviceCompany());

        RecyclerView recycler = activity.findViewById(R.id.device_recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // The router's row is bound by hand instead of by scrolling, so its position is its index
        // in the shared list.
        int position = Constants.deviceModelArrayList.indexOf(router);
        RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        // The row shows the device name with the IP in brackets, and the MAC as it was found.
        assertEquals("localhost (127.0.0.1)", ((TextView) row.itemView.findViewById(R.id.ip_text)).getText().toString());
        assertEquals("02:1a:2b:00:00:01", ((TextView) row.itemView.findViewById(R.id.mac_text_view)).getText().toString());
    }

    @Test
    public void refreshWhileAScanRunsStartsNoSecondScan() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask is only added to tasks and never run, so the scan started at setup stays
        // in progress.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that never holds makes the call wait out its whole bound of 1, so start-up
        // work has run before tasks are counted.
        Phone.idleUntil(() -> false, 1);
        // Tasks queued by start-up, including the held scan.
        int started = tasks.size();

        // the scan's task is held here, so no device has been found yet (lookups of earlier
        // tests' scans may have filled the shared list, as in the test below)
        Constants.deviceModelArrayList.clear();
        activity.findViewById(R.id.btn_connection_refresh).performClick();
        Phone.idleUntil(() -> false, 1);
        // No new task may appear: the refresh must see the scan in progress and start no other.
        assertEquals(started, tasks.size());
    }

    @Test
    public void offlineShowsTheNoConnectionPanelWhoseRefreshScansOnceOnline() throws Exception {
        // Offline before the activity is built, so its first check finds no connection and shows
        // the panel.
        Phone.goOffline(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.no_connection_linear);
        assertEquals(View.VISIBLE, panel.getVisibility());

        Phone.connect(app, "HomeNet", "02:1a:2b:00:00:01", 0);
        // Robolectric runs all tests in one process: lookups of earlier tests' scans may have
        // filled the shared list, which would stop this scan
        Constants.deviceModelArrayList.clear();
        activity.findViewById(R.id.btn_connection_refresh).performClick();
        // The panel hides and the progress bar shows within the click itself, before any idling.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // A device other than the gateway shows that the new scan really ran.
        assertTrue(Phone.idleUntil(() -> device("127.0.0.2") != null, 60));
    }
}
