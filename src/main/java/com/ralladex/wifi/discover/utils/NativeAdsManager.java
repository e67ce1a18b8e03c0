/*
 * Fills a NativeAdLayout with a Facebook native ad or native banner ad. Both public methods build
 * the ad with its id from Constants and pass it to loadAd, which sets a listener and starts the
 * load. The listener's callbacks run later and use the caller's layout and activity after the
 * methods have returned. On success the listener inflates a fresh row into the layout, fills its
 * title and call to action, and registers it so taps reach the ad. On error it hides the layout.
 */
package com.ralladex.wifi.discover.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.constants.Constants;

import java.util.Collections;

/**
 * Loads Facebook native ads into list rows: a loaded ad fills the row with its title, call to
 * action and icon or media; a failed one hides the row.
 */
public class NativeAdsManager {

    public static void loadNativeBannerAd(NativeAdLayout nativeAdLayout, Activity activity) {
        loadAd(new NativeBannerAd(activity, Constants.NATIVE_BANNER_AD_ID), nativeAdLayout, activity);
    }

    public static void loadNativeAd(NativeAdLayout nativeAdLayout, Activity activity) {
        loadAd(new NativeAd(activity, Constants.NATIVE_AD_ID), nativeAdLayout, activity);
    }

    /**
     * The listener is set before loadAd, so it is in place when the load ends.
     */
    private static void loadAd(NativeAdBase nativeAd, NativeAdLayout nativeAdLayout, Activity activity) {
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                nativeAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflated with attachToRoot false and added by hand after removeAllViews, so a
                // second load into the same layout replaces the row instead of stacking another.
                View adView = activity.getLayoutInflater()
                        .inflate(R.layout.native_ad_unit, nativeAdLayout, false);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(adView);
                // Shown again because an earlier error on this layout may have set it to GONE.
                nativeAdLayout.setVisibility(View.VISIBLE);

                TextView title = adView.findViewById(R.id.ad_title);
                Button callToAction = adView.findViewById(R.id.ad_call_to_action);
                MediaView media = adView.findViewById(R.id.ad_media);
                // The title shows the advertiser's name, not the ad's headline.
                title.setText(nativeAd.getAdvertiserName());
                callToAction.setText(nativeAd.getAdCallToAction());
                // Without a call to action the button is hidden, but it is still passed below as
                // the clickable view.
                callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);

                // Only the two public methods call this private method, so any ad that is not a
                // NativeAd is a NativeBannerAd and the cast holds.
                if (nativeAd instanceof NativeAd) {
                    ((NativeAd) nativeAd).registerViewForInteraction(adView, media,
                            Collections.singletonList(callToAction));
                } else {
                    ((NativeBannerAd) nativeAd).registerViewForInteraction(adView, media,
                            Collections.singletonList(callToAction));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
