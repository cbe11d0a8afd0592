package com.bsoft.core;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for the maker's full-screen ad helper (com.bsoft.core, not public): it requests an
 * interstitial from the Google Mobile Ads stand-in, where none ever loads, so showAd() shows
 * nothing.
 */
public final class FullAdHelper {
    private static InterstitialAd interstitialAd;

    private FullAdHelper() {
    }

    public static void loadAd(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns whether an ad was shown.
     */
    public static boolean showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    public static void release() {
        interstitialAd = null;
    }
}
