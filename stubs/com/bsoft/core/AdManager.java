package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/**
 * Stand-in for the maker's ad manager (com.bsoft.core, not public): showAd() shows the
 * full-screen ad of FullAdHelper and getNativeAds() the native ads of NativeAdManager; none ever
 * load here.
 */
public final class AdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void showAd() {
        FullAdHelper.showAd();
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return NativeAdManager.getInstance().getNativeAds();
    }
}
