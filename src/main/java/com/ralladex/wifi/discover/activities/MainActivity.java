/*
 * Hosts three pages in a ViewPager (scan, devices and speed test) and keeps the newest instance in
 * a static field so other code can reach its progress bar and its two interstitials. onCreate sets
 * that field, builds the pager, starts loading an AdMob and a Facebook interstitial, and starts
 * the IP lookup that fills Constants.ipModel. Each interstitial that opens raises the shared
 * Constants.ADS_COUNTER. A Facebook load error sets fbAdFailed, and loadFbInterstitial replaces
 * the Facebook ad and clears that flag. Permission results go on to every fragment the manager
 * holds.
 */
package com.ralladex.wifi.discover.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralladex.wifi.discover.R;
import com.ralladex.wifi.discover.constants.Constants;
import com.ralladex.wifi.discover.fragments.CleanerFragment;
import com.ralladex.wifi.discover.fragments.ScanFragment;
import com.ralladex.wifi.discover.fragments.SpeedTestFragment;
import com.ralladex.wifi.discover.utils.Utils;

/**
 * The start screen: the scan, devices and speed test pages, a progress bar that the pages show
 * while they work, and the interstitials that other screens show.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * onCreate points this at the newest MainActivity; nothing in this class clears it.
     */
    public static MainActivity instance;

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * True once the current Facebook ad reported a load error.
     */
    public boolean fbAdFailed;
    private ProgressBar progressBar;

    /**
     * Title resources in page order; the length is the page count, and getItem's switch must keep
     * the same order.
     */
    private static final int[] PAGE_TITLES = {R.string.title_scan, R.string.title_devices,
            R.string.title_speed_test};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        progressBar = findViewById(R.id.progress_bar);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no fragment for the position
                // yet; any position past 1 gets the speed test page, which with three titles is
                // only position 2.
                switch (position) {
                    case 0: return new ScanFragment();
                    case 1: return new CleanerFragment();
                    default: return new SpeedTestFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(Constants.GOOGLE_INTERSTITIAL_ID);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Both networks raise the same static counter, once per opened interstitial.
                Constants.ADS_COUNTER++;
            }
        });
        admobInterstitial.loadAd(new AdRequest.Builder().build());
        loadFbInterstitial();

        // Sets the internal address at once and the external details when the lookup answers;
        // PasswordActivityTest later reads them from Constants.ipModel.
        Utils.loadIpAllData(this);
    }

    public void loadFbInterstitial() {
        fbAdFailed = false;
        // Each call builds a new ad object with its own listener instead of reloading the old one.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, Constants.INTERSTITIAL_ID);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Constants.ADS_COUNTER++;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only this callback changes state; the flag stays true until the next
                // loadFbInterstitial.
                fbAdFailed = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitial.loadAd();
    }

    public void enableProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the bar gives up its space in the layout.
     */
    public void disableProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The scan page asks for its permission through this activity, so the answer is handed on to
     * the pages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets every result, whatever its requestCode, so each fragment must check
        // the code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
