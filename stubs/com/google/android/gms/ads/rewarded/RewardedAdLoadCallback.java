package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (not served here): the load callbacks of a rewarded ad. In this
 * stand-in only onRewardedAdFailedToLoad is ever called.
 */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
