/*
 * Shows a splash screen and moves on to MainActivity after at most five seconds, or sooner when an
 * interstitial finishes loading or fails. Unless PrefsManager says ads are removed, onCreate
 * starts loading the ad; it always schedules a timer. Whichever comes first among the ad callback,
 * the timer and the resume handling performs the navigation. timerExpired marks that navigation
 * has happened or been abandoned, and stops the other paths from repeating it.
 */
package com.fendato.ledflashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.freeapps.ledflashlight.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    boolean timerExpired;
    Timer timer;
    InterstitialAd interstitialAd;

    /**
     * Timer timeout in milliseconds: 5000 means the splash waits at most 5 s for the ad.
     */
    private int delayMillis = 5000;

    private void goToMain() {
        timerExpired = true;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(SplashActivity.this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.v("Ad Loaded", "Ad Loaded");

                if (!timerExpired) {
                    // Cancelling the timer keeps it from navigating a second time. The ad is shown
                    // right after MainActivity has been started and this activity finished.
                    timer.cancel();

                    goToMain();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!timerExpired) goToMain();
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (!PrefsManager.getInstance(this).isAdsRemoved()) {
            loadInterstitial();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's background thread, so the navigation is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!timerExpired) goToMain();
                    }
                });
            }

        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the splash cancels the timer and marks it expired. Returning later then
        // navigates at once in onResume, unless a loaded ad is shown instead.
        timer.cancel();
        timerExpired = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (interstitialAd != null && interstitialAd.isLoaded() && !PrefsManager.getInstance(this).isAdsRemoved()) {
            interstitialAd.show();
        } else {
            if (timerExpired) goToMain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
