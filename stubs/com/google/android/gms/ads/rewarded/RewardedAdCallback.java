package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (not served here): the callbacks of a shown rewarded ad. No ad
 * is ever shown in this stand-in, so none of them is called.
 */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
