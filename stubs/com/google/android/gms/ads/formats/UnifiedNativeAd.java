package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads (not served here): the loaded native ad as the app reads it. No
 * native ad is ever loaded, so no instance exists here.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
