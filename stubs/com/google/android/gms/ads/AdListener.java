/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the listener of an ad.
 * b() and c() are the SDK's own short names, carried as the app overrides them.
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdOpened and onAdLeftApplication, which the SDK's AdListener has.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void b() {
    }

    public void c() {
    }
}
