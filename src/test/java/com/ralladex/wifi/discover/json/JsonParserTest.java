/*
 * Checks that JsonParser.parseJsonIpModel leaves every IpModel field null when the answer lacks
 * the ISP key.
 */
package com.ralladex.wifi.discover.json;

import static org.junit.Assert.assertNull;

import com.ralladex.wifi.discover.model.IpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void anAnswerMissingAKeyGivesAnEmptyModel() {
        // Carries four of the keys that Servers.ipDetails writes, all but the ISP one.
        IpModel ipModel = JsonParser.parseJsonIpModel("{\"YourFuckingIPAddress\":\"192.0.2.1\","
                + "\"YourFuckingCountryCode\":\"DE\",\"YourFuckingLocation\":\"Berlin\",\"YourFuckingHostname\":\"host\"}");
        assertNull(ipModel.getExternallIP());
        assertNull(ipModel.getCountryName());
        assertNull(ipModel.getHostName());
        assertNull(ipModel.getIsp());
    }
}
