package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (not served here): the reward a user earned.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
