package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: the events of an interstitial, each doing nothing unless
 * overridden.
 */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
