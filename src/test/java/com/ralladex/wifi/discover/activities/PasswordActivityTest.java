/*
 * Robolectric tests of PasswordActivity, opened the way a user reaches it. The tap helper builds
 * MainActivity, clicks the scan page's row for an SSID and returns the intent that click started,
 * after checking that it targets PasswordActivity and that Constants.wifiModel now holds that
 * network. The tests cover the password generator and copy button for an unsaved network,
 * connecting to a saved one while a handler polls for the connection, cancelling that wait and
 * stopping the poll at destroy, the IP details and Forget button of the connected network, and the
 * screen with no network handed over. State moves between screens through Constants fields, which
 * some tests set or clear directly.
 */
package com.ralladex.wifi.discover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.adapter.WifiAdapter;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.json.JsonParser;
import com.ralladex.wifi.discover.model.WifiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.Phone;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    /**
     * Every character of a generated password must appear in this set.
     */
    private static final String SYMBOLS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM;,.-_´{}+*][^!·$%/()=?¿'¡><|@#{";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
    }

    /** Taps the network's row on the scan page; the intent that the tap starts. */
    private Intent tap(String ssid) {
        // The rows are read straight after setup, with no idling, so the scan page's list must
        // already be filled by then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = main.findViewById(R.id.wifi_recycler);
        List<WifiModel> rows = ((WifiAdapter) recycler.getAdapter()).getWifiModelArrayList();
        for (int i = 0; i < rows.size(); i++) {
            // Clicks each row whose SSID matches; that row must be laid out, or
            // findViewHolderForAdapterPosition has no holder to give.
            if (ssid.equals(rows.get(i).getSsid())) {
                recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The click hands the network over through this shared field as well as by starting the
        // intent.
        assertEquals(ssid, Constants.wifiModel.getSsid());
        return intent;
    }

    /**
     * Builds PasswordActivity from the intent that tap returns and takes it through create, start
     * and resume.
     */
    private PasswordActivity open(String ssid) {
        return Robolectric.buildActivity(PasswordActivity.class, tap(ssid)).setup().get();
    }

    @Test
    public void generatesAPasswordOfEachTypesLengthAndCopiesIt() {
        PasswordActivity activity = open("CafeGuest");
        // An unsaved network that is not connected gets the generator, whose first password uses
        // type 0's length of 7.
        assertEquals("CafeGuest", activity.toolbar.getTitle());
        assertEquals("02:3c:4d:00:00:02", activity.macAddressText.getText().toString());
        assertEquals("Good", activity.signalLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.generatorLayout.getVisibility());
        assertEquals(7, activity.passwordText.getText().length());

        // Expected password length for each type index from 0 to 6.
        int[] lengths = {7, 11, 15, 19, 22, 24, 26};
        for (int type = 1; type < lengths.length; type++) {
            // Resetting to type 0 before each pick keeps the offset fixed, so list position type -
            // 1 always means that type; e.g. type 3 is position 2.
            activity.spinner.setSelectedIndex(0);
            // the list leaves out the selected type 0, so the type is one row further down
            activity.spinner.getListView().performItemClick(null, type - 1, type - 1);
            assertEquals(lengths[type], activity.passwordText.getText().length());
        }
        // Type 6 was selected last, so the button makes a new password of that type's length, 26.
        activity.bottomButton.performClick();
        String password = activity.passwordText.getText().toString();
        assertEquals(26, password.length());
        for (char c : password.toCharArray()) {
            assertTrue(SYMBOLS.indexOf(c) >= 0);
        }

        // Copy puts the password on the clipboard, shows a toast and also starts the Wi-Fi
        // settings screen.
        activity.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Password copied", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void connectsToASavedNetworkAndPollsUntilConnected() throws Exception {
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration keeps the SSID inside double quotes, so this saved entry stands for
        // the network OldRouter.
        saved.SSID = "\"OldRouter\"";
        int networkId = wifiManager.addNetwork(saved);
        PasswordActivity activity = open("OldRouter");
        assertEquals(View.VISIBLE, activity.knownLayout.getVisibility());
        assertEquals("Connect", activity.bottomButton.getText().toString());
        // The level is shown as the raw dBm value; for the distance only the format, one decimal
        // and " m", is checked.
        assertEquals("-85", activity.signalStrengthText.getText().toString());
        assertTrue(activity.distanceText.getText().toString().matches("\\d+\\.\\d m"));

        activity.bottomButton.performClick();
        // Connect enables the saved network's id and opens a waiting dialog.
        assertEquals(networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the phone joins the network; the next poll finds it
        Phone.connect(app, "OldRouter", "0e:11:22:33:44:55", networkId);
        // The poll runs on the handler, so the test waits for a later check to see the connection
        // instead of reading the layout at once.
        assertTrue(Phone.idleUntil(() -> activity.connectionLayout.getVisibility() == View.VISIBLE, 5));
        assertEquals("Connected", activity.connectedText.getText().toString());
        assertTrue(Phone.idleUntil(() -> !dialog.isShowing(), 5));
    }

    @Test
    public void aConnectionThatNeverComesIsCancelledWithBackAndStopsPollingAtDestroy() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"OldRouter\"";
        app.getSystemService(WifiManager.class).addNetwork(saved);
        ActivityController<PasswordActivity> controller = Robolectric.buildActivity(PasswordActivity.class, tap("OldRouter")).setup();
        PasswordActivity activity = controller.get();
        // While offline no poll can find the connection, so only Back ends the wait.
        Phone.goOffline(app);

        activity.bottomButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog must also remove the queued connectionChecker from the handler.
        dialog.onBackPressed();
        assertTrue(Phone.idleUntil(() -> !dialog.isShowing(), 5));
        assertFalse(activity.handler.hasCallbacks(activity.connectionChecker));

        // A second wait starts and the activity is destroyed without cancelling it, so destroy
        // alone must remove the pending check.
        activity.bottomButton.performClick();
        controller.pause().stop().destroy();
        assertFalse(activity.handler.hasCallbacks(activity.connectionChecker));
    }

    @Test
    public void aConnectedNetworkShowsTheIpDetailsAndForgetOpensWifiSettings() throws Exception {
        Intent intent = tap("HomeNet");
        // tap built MainActivity, which started the IP lookup; waiting for the ISP before opening
        // the screen makes sure the details exist when the screen reads them.
        assertTrue(Phone.idleUntil(() -> Constants.ipModel.getIsp() != null, 20));
        ActivityController<PasswordActivity> controller = Robolectric.buildActivity(PasswordActivity.class, intent).setup();
        PasswordActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.connectionLayout.getVisibility());
        // The IP title shows the internal address; here both addresses are the loopback one.
        assertEquals("127.0.0.1", activity.ipTitleText.getText().toString());
        assertEquals("127.0.0.1", activity.externalIpText.getText().toString());
        assertEquals("Germany", activity.countryText.getText().toString());
        assertEquals("localhost", activity.hostNameText.getText().toString());
        assertEquals("Loopback Net", activity.serviceProviderText.getText().toString());

        // A connected network offers Forget, which starts the Wi-Fi settings screen.
        assertEquals("Forget", activity.bottomButton.getText().toString());
        activity.bottomButton.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // meanwhile a lookup answered without the ISP: back on the screen, the state is read again
        Constants.ipModel = JsonParser.parseJsonIpModel("{\"YourFuckingIPAddress\":\"127.0.0.1\"}");
        controller.pause().resume();
        assertEquals("not found", activity.ipTitleText.getText().toString());
        assertEquals("not found", activity.serviceProviderText.getText().toString());
    }

    @Test
    public void withoutANetworkHandedOverShowsNotFound() {
        // Clears any network an earlier test left in the shared field, so the activity opens with
        // none at all.
        Constants.wifiModel = null;
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // With no network the toolbar shows a generic title, the SSID shows "not found", and the
        // connection layout is not shown.
        assertEquals("Network info", activity.toolbar.getTitle());
        assertEquals("not found", activity.ssidText.getText().toString());
        assertFalse(activity.connectionLayout.getVisibility() == View.VISIBLE);
    }
}
