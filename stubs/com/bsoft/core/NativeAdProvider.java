package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/**
 * Stand-in for the maker's native ad provider (com.bsoft.core, not public): it hands out the
 * native ads kept by NativeAdManager (none load here).
 */
public final class NativeAdProvider {
    private static NativeAdProvider instance;

    private NativeAdProvider() {
    }

    public static synchronized NativeAdProvider getInstance() {
        if (instance == null) {
            instance = new NativeAdProvider();
        }
        return instance;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return NativeAdManager.getInstance().getNativeAds();
    }
}
