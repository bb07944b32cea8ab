/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): its entry point.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "Mobile Ads initialised for " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A fresh object each call, unlike the SDK's singleton.
        return new RewardedVideo(context);
    }
}
