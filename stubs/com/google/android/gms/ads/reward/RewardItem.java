/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a reward.
 * b() is the SDK's own short name: the amount rewarded.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {

    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int b() {
        return amount;
    }
}
