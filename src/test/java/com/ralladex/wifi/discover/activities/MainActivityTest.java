/*
 * Robolectric tests of MainActivity's start-up: the three pages and their titles, the IP lookup
 * that fills Constants.ipModel, and the Facebook interstitial reporting a failed load. Before each
 * test Servers.start and Phone.setUp run and a fresh activity is built with setup, which takes it
 * through create, start and resume. The expected addresses and names are the ones the lookup
 * returns in this environment.
 */
package com.ralladex.wifi.discover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.fragments.CleanerFragment;
import com.ralladex.wifi.discover.fragments.ScanFragment;
import com.ralladex.wifi.discover.fragments.SpeedTestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.Phone;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Phone.setUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTheScanDevicesAndSpeedTestPages() throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("Wi-Fi", pages.getPageTitle(0));
        assertEquals("Devices", pages.getPageTitle(1));
        assertEquals("Speed test", pages.getPageTitle(2));

        // Only the first two pages exist after setup, because the pager creates the current page
        // and its neighbour; the third is made only after moving to it.
        assertTrue(shownPages().contains(ScanFragment.class));
        assertTrue(shownPages().contains(CleanerFragment.class));
        pager.setCurrentItem(2, false);
        // Gives the page change a chance to run before the fragments are listed again.
        Phone.idleUntil(() -> true, 1);
        assertTrue(shownPages().contains(SpeedTestFragment.class));
    }

    /**
     * Classes of the fragments the activity's fragment manager holds when this is called.
     */
    private List<Class<?>> shownPages() {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        return shown;
    }

    @Test
    public void loadsTheIpDetailsFromTheLookupAtStart() throws Exception {
        // The internal address is set at once but the rest comes with the asynchronous lookup, so
        // the test waits for the external address, with 20 as the bound.
        assertTrue(Phone.idleUntil(() -> Constants.ipModel.getExternallIP() != null, 20));
        assertEquals("127.0.0.1", Constants.ipModel.getInternalIP());
        assertEquals("127.0.0.1", Constants.ipModel.getExternallIP());
        assertEquals("Germany", Constants.ipModel.getCountryName());
        assertEquals("localhost", Constants.ipModel.getHostName());
        assertEquals("Loopback Net", Constants.ipModel.getIsp());
    }

    @Test
    public void aFacebookInterstitialThatGetsNoAdSetsFbAdFailed() throws Exception {
        // Passes only if the Facebook listener's onError runs within the wait and sets the flag.
        assertTrue(Phone.idleUntil(() -> activity.fbAdFailed, 20));
    }
}
