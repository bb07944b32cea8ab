/*
 * Checks start-up against the stubbed ad, billing and push services. The application's set-up
 * leaves logs, a wake lock, the sounds and a reset level. The splash hands over to MainActivity at
 * once when an ad is loaded, or after the five-second wait when ads are removed. MainActivity's
 * billing check clears the ads-removed flag, and destroying it releases the billing helper, the
 * banner timer and two service connections. The tests use AppTest's app, controller, launch,
 * startSplash, follow, setOnline and await.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.TimerTask;

public class StartTest extends AppTest {

    @Test
    public void startInitialisesTheAppAndTheLoadedAdOpensMainAtOnce() throws Exception {
        // Only the MobileAds and OneSignal stubs write these tags, so non-empty logs prove that
        // the set-up calls ran.
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        assertNotNull(app.wakeLock);
        for (MediaPlayer sound : new MediaPlayer[]{app.soundOn, app.soundOff, app.shutterSound, app.switchLevelSound, app.switchEndSound}) {
            assertNotNull(sound);
        }
        // A stored level of 0.5 must read back as 0 after initServices, which shows that the call
        // resets it.
        LightSettings.getInstance(app).setLevel(0.5f);
        app.initServices();
        assertEquals(0.0f, LightSettings.getInstance(app).getLevel(), 0);

        SplashActivity splash = (SplashActivity) startSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The stub clears loaded inside show(), so false here means the ad was shown, not that it
        // failed to load.
        assertFalse(splash.interstitialAd.isLoaded()); // shown
    }

    @Test
    public void withAdsRemovedTheSplashAsksForNoAdAndWaitsFiveSecondsAndNoOwnedPurchaseBringsAdsBack() throws Exception {
        PrefsManager.getInstance(app).setAdsRemoved(true);
        long start = System.currentTimeMillis();
        SplashActivity splash = (SplashActivity) startSplash();
        assertNull(splash.interstitialAd);
        assertNull(shadowOf(splash).getNextStartedActivity());
        MainActivity main = follow(splash);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // The stubbed Play Store owns nothing, so the purchase check turns the ads-removed flag
        // back off.
        assertFalse(PrefsManager.getInstance(main).isAdsRemoved());

        setOnline(false);
        // Offline, the AdRequest stub posts onAdFailedToLoad, which idling runs; no second
        // activity may start, since the timer has already opened MainActivity.
        splash.loadInterstitial(); // an ad that fails after the timer moved on
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void billingCheckRecordsThatNoAdsIsNotOwnedAndDestroyUnbinds() throws Exception {
        AdConfig.adsRemoved = true;
        MainActivity main = launch();
        assertTrue(await(() -> main.billingManager.setupDone, 2000));
        assertFalse(AdConfig.adsRemoved);
        controller.pause().stop().destroy();
        assertNull(main.billingManager.iabHelper);
        assertThrows(IllegalStateException.class, () -> main.adTimer.schedule(new TimerTask() { // the banner timer is cancelled
            @Override
            public void run() {
            }
        }, 0));
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
