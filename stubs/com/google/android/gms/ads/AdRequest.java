package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served here): a request carries nothing, since no ad is
 * ever served; loads that take it report ERROR_CODE_NO_FILL.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
