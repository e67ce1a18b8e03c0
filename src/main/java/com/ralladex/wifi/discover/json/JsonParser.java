/*
 * Turns a JSON object text into an IpModel by copying five string values and deriving a display
 * country name from the country code. All keys are read before any setter runs. On any failure,
 * such as malformed text or a missing key, the exception is only logged and the model is returned
 * with none of its fields set.
 */
package com.ralladex.wifi.discover.json;

import com.ralladex.wifi.discover.model.IpModel;

import java.util.Locale;

import org.json.JSONObject;

public class JsonParser {

    public static IpModel parseJsonIpModel(String json) {
        IpModel ipModel = new IpModel();

        try {
            JSONObject jsonObject = new JSONObject(json);
            String externalIP = jsonObject.getString("YourFuckingIPAddress");
            String countryCode = jsonObject.getString("YourFuckingCountryCode");
            // The name is given in the device's default locale; for example, code "FR" gives
            // "France" under English.
            String countryName = new Locale("", countryCode).getDisplayCountry();
            String location = jsonObject.getString("YourFuckingLocation");
            String hostName = jsonObject.getString("YourFuckingHostname");
            String isp = jsonObject.getString("YourFuckingISP");

            ipModel.setExternallIP(externalIP);
            ipModel.setCountryCode(countryCode);
            ipModel.setCountryName(countryName);
            ipModel.setLocation(location);
            ipModel.setHostName(hostName);
            ipModel.setIsp(isp);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipModel;
    }
}
