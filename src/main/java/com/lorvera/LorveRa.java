/*
 * Holds one activity statically, sets shared ad settings and sends an ad request; later it either
 * opens an interstitial screen or hands a pending close result to a caller's callback. Both init
 * variants reset AdsSettings.callbackPending and then call load. load either refreshes or reuses a
 * country code cached in the app's private preferences, then passes appId and category to
 * AdsRequest with an AdsResponseHandler. showInterstitial needs init to have stored mActivity
 * first. Every public method catches all throwables, so failures stay silent.
 */
package com.lorvera;

import activities.InterstitialActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import core.settings.AdsSettings;

import handlers.AdsRequestListener;
import handlers.AdsResponseHandler;

import requests.AdsRequest;
import requests.SslHelper;

import java.util.HashMap;
import java.util.Map;

public class LorveRa {

    /**
     * Values stored in AdsSettings.themeColor; the two-argument init always uses white.
     */
    public static final String THEME_COLOR_WHITE        = "1";
    public static final String THEME_COLOR_BLACK        = "0";

    /**
     * Category codes sent as the "type" request parameter; NO_FILTER is used when no category is
     * given or it is null.
     */
    public static final String APPLICATION              = "0";
    public static final String GAME                     = "1";
    public static final String NO_FILTER                = "2";

    /**
     * Kept static so load and showInterstitial can reach the activity after init; each init call
     * replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity = null;

    /**
     * Receives AdsSettings.closedByUser when showInterstitial(callback) finds a result pending
     * instead of opening a screen.
     */
    public interface CallbackResponse {
        void onClose(boolean isClosedByUser);
    }

    /**
     * Initialize LorveRa
     *
     * @param activity      Current App Activity
     * @param appId         AppId key for your App
     * */
    public static void init(Activity activity, String appId) {
        try {
            mActivity                   = activity;
            AdsSettings.themeColor      = THEME_COLOR_WHITE;
            // Cleared so that the next showInterstitial(callback) opens the screen rather than
            // firing a stale result.
            AdsSettings.callbackPending = false;
            load(appId, NO_FILTER);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Initialize LorveRa
     *
     * @param activity      Current App Activity
     * @param appId         AppId key for your App
     * @param category      Ads category, NO_FILTER when null
     * @param themeColor    Theme color black or white
     * */
    public static void init(Activity activity, String appId, String category, String themeColor) {
        try {
            mActivity               = activity;
            AdsSettings.themeColor  = themeColor;
            // Only null falls back to NO_FILTER; any other string is passed through unchanged.
            String type             = (category == null) ? NO_FILTER : category;

            AdsSettings.callbackPending = false;
            load(appId, type);
        } catch (Throwable ignore) {
        }
    }

    public static void load(String appId, String category) {
        try {
            String countryCode;
            // Needs mActivity from init; if it is null the exception is swallowed and no request
            // is made.
            SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);

            // When the flag is missing or true, the country code is recomputed and cached;
            // otherwise the cached value is reused, or "" if none was ever stored.
            if (preferences.getBoolean("gap_collect_data", true)) {
                countryCode = AdsSettings.getCountryCode(mActivity);

                SharedPreferences.Editor  editor = preferences.edit();
                editor.putString("gap_country", countryCode);
                editor.apply();
            } else {
                countryCode = preferences.getString("gap_country", "");
            }

            Activity activity = mActivity;
            Map<String, String> params = new HashMap<>();
            params.put("userId", appId);
            params.put("type", category);

            SslHelper.sslConnection();

            // The request object is not kept; the handler gets the same activity, the country code
            // and appId.
            new AdsRequest(activity, 1, "https://adserver.example:1337/getAds",
                    params, new AdsResponseHandler(activity, countryCode, appId), new AdsRequestListener());

        } catch (Throwable ignore) {
        }
    }

    public static void showInterstitial() {
        try {
            // Does nothing until init has stored an activity.
            if (mActivity != null) {
                mActivity.startActivity(new Intent(mActivity, InterstitialActivity.class));
            }
        } catch (Throwable ignore) {
        }
    }

    public static void showInterstitial(CallbackResponse callback) {
        try {
            // A null callback keeps whichever one was stored before.
            if (callback != null) {
                AdsSettings.callback = callback;
            }

            // With nothing pending the screen opens; otherwise the stored result is delivered
            // instead of an ad, and the flag is cleared in both branches.
            if (!AdsSettings.callbackPending) {
                showInterstitial();
            } else {
                if (AdsSettings.callback != null) {
                    AdsSettings.callbackPending = false;
                    AdsSettings.callback.onClose(AdsSettings.closedByUser);
                } else {
                    AdsSettings.callbackPending = false;
                }
            }
        } catch (Throwable ignore) {
        }
    }

}
