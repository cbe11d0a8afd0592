package com.bsoft.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's banner helper (com.bsoft.core, not public): no banner is served here,
 * so load() leaves the container as it is. with/create and setAdUnitId/setAdId are the two names
 * callers use for the same steps.
 */
public final class AdBannerHelper {
    private AdBannerHelper() {
    }

    public static AdBannerHelper with(Activity activity, FrameLayout container) {
        return new AdBannerHelper();
    }

    public static AdBannerHelper create(Activity activity, FrameLayout container) {
        return with(activity, container);
    }

    public AdBannerHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public AdBannerHelper setAdId(String adId) {
        return setAdUnitId(adId);
    }

    /** Nothing is requested: no banner is served here. */
    public void load() {
    }
}
