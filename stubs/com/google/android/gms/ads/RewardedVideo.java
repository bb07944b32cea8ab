/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the rewarded video.
 * show() plays a loaded video through: opened, started, rewarded, closed; each load shows once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardedVideo implements RewardedVideoAd {

    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    RewardedVideo(Context context) {
        this.context = context;
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest adRequest) {
        adRequest.load(context, new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // All four callbacks run inside show(), before it returns; the SDK delivers them later, as
        // the video plays.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem(1));
        listener.onRewardedVideoAdClosed();
    }
}
