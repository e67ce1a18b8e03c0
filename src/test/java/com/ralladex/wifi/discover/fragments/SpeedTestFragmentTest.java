package com.ralladex.wifi.discover.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import stubs.Phone;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Phone.setUp(RuntimeEnvironment.getApplication());
    }

    /**
     * setCurrentItem(2, false) jumps without animation to the third page, and idleUntil with an
     * always-true condition runs the looper for one 50 ms slice so work posted by the page change
     * runs first.
     */
    private static MainActivity startOnTheSpeedTestPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Phone.idleUntil(() -> true, 1);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertRate(String text) {
        // Accepts "12.5 mbps" or "8 mbps" but not "0 mbps", and passes the text as the failure
        // message.
        assertTrue(text, text.matches("\\d+(\\.\\d+)? mbps") && Float.parseFloat(text.split(" ")[0]) > 0);
    }

    @Test
    public void pingsDownloadsUploadsAndRestartsAgainstTheStandIns() throws Exception {
        MainActivity activity = startOnTheSpeedTestPage();
        View restart = activity.findViewById(R.id.restart_relative);
        activity.findViewById(R.id.btn_start_test).performClick();
        assertTrue(Phone.idleUntil(() -> restart.getVisibility() == View.VISIBLE, 60));
        assertTrue(text(activity, R.id.ping_text).matches("\\d+\\.\\d+ Ms"));
        assertRate(text(activity, R.id.download_text));
        assertRate(text(activity, R.id.upload_text));

        List<Runnable> tasks = new Vector<>();
        // Recording starts only after the first run, so only tasks started by the restart are
        // counted; each task is still run on the serial executor.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.add(task);
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        activity.findViewById(R.id.btn_restart).performClick();
        assertEquals(View.GONE, restart.getVisibility());
        assertEquals("", text(activity, R.id.download_text));
        assertTrue(Phone.idleUntil(() -> restart.getVisibility() == View.VISIBLE, 60));
        assertRate(text(activity, R.id.download_text));
        assertRate(text(activity, R.id.upload_text));
        // one download and its upload, after the pings
        Phone.idleUntil(() -> false, 1);
        // A second download after the restart would make this 3.
        assertEquals(2, tasks.size());
    }

    @Test
    public void aFailedDownloadEndsOnTheRestartOption() throws Exception {
        // Servers.start runs once per JVM and does not recreate the file, so the finally block
        // must move it back for later tests.
        Path file = Paths.get("target", "ftp-root", "10MB.zip");
        Path aside = Paths.get("target", "10MB.zip.aside");
        Files.move(file, aside);
        try {
            MainActivity activity = startOnTheSpeedTestPage();
            View restart = activity.findViewById(R.id.restart_relative);
            activity.findViewById(R.id.btn_start_test).performClick();
            assertTrue(Phone.idleUntil(() -> restart.getVisibility() == View.VISIBLE, 30));
            assertEquals(View.GONE, activity.findViewById(R.id.test_begun_relative).getVisibility());
            assertEquals("", text(activity, R.id.download_text));
        } finally {
            Files.move(aside, file);
        }
    }

    @Test
    public void getMbpsConvertsBytesPerSecondBelowAndAbove1000Mbps() {
        SpeedTestFragment fragment = new SpeedTestFragment();
        // 1310720 / 131072 = 10, so 131072 bytes per second make one Mbps.
        assertEquals(10.0f, fragment.getMbps(new BigDecimal(1310720)), 0f);
        // 1234.567 × 131072 must come back within 0.001 of 1234.57, so the result is rounded to
        // two decimals rather than left at 1234.567.
        assertEquals(1234.57f, fragment.getMbps(new BigDecimal(1234.567 * 131072)), 0.001f);
    }

    @Test
    public void offlineShowsOnlyTheNoInternetPanel() throws Exception {
        // Taken offline before the page starts, so its first connectivity check sees no active
        // network.
        Phone.goOffline(RuntimeEnvironment.getApplication());
        MainActivity activity = startOnTheSpeedTestPage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_test_start).getVisibility());
    }
}
