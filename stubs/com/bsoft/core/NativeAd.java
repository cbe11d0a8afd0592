package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's native ad loader (com.bsoft.core, not public): no native ad is served
 * here, so load() leaves the container as it is.
 */
public final class NativeAd {
    private NativeAd() {
    }

    /** Nothing is requested: no ad is served here. */
    public void load() {
    }

    public static final class NativeAdLoader {
        public NativeAdLoader(Context context) {
        }

        public NativeAdLoader setContainer(FrameLayout container) {
            return this;
        }

        public NativeAdLoader setLayout(int layoutRes) {
            return this;
        }

        public NativeAdLoader setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAd build() {
            return new NativeAd();
        }
    }
}
