package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's native ad store (com.bsoft.core, not public): it keeps the native ads
 * added to it. With the Google Mobile Ads stand-in none ever loads, so it stays empty.
 * getAds/getAd and getNativeAds/getNativeAd are the same list under the two names callers use.
 */
public final class NativeAdManager {
    private static NativeAdManager instance;
    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    private NativeAdManager() {
    }

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public void addAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public List<UnifiedNativeAd> getAds() {
        return ads;
    }

    public UnifiedNativeAd getAd(int index) {
        return ads.get(index);
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return getAds();
    }

    public UnifiedNativeAd getNativeAd(int index) {
        return getAd(index);
    }

    public void release() {
        ads.clear();
    }
}
