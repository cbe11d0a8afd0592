package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served here): the ad callbacks the app overrides. In this
 * stand-in only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
