/*
 * Checks how the app removes ads: through a purchase result, through an owned purchase in the
 * store, and by banners handing on when one fails. Each test launches the app through AppTest. The
 * second test registers a purchase on the Play Store billing service bound by HostApplication and
 * waits for billing setup to finish. The banner test switches the network off and on around the ad
 * tick handler.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.freeapps.ledflashlight.R;

import org.junit.Test;

public class AdsTest extends AppTest {

    /**
     * Purchase JSON for the no-ads product with an empty developer payload.
     */
    static final String NO_ADS_PURCHASE = "{\"productId\":\"com.freeapps.ledflashlight.noads\",\"developerPayload\":\"\"}";

    @Test
    public void aPurchaseTheStoreReportsRemovesTheAdsForGoodAndUnlocksTheWheel() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.no_ads).performClick();
        assertNull(shadowOf(main).getNextStartedActivity()); // the store answers unpaid

        // The same request code for both results, so the cancelled one is checked first to show it
        // removes nothing.
        main.onActivityResult(1001, Activity.RESULT_CANCELED, null); // the user backs out
        assertFalse(PrefsManager.getInstance(app).isAdsRemoved());
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", NO_ADS_PURCHASE));
        assertTrue(PrefsManager.getInstance(app).isAdsRemoved());
        assertEquals(View.GONE, main.findViewById(R.id.no_ads).getVisibility());
        // The banner becomes INVISIBLE, not GONE, while the no-ads button and the wheel lock go
        // GONE.
        assertEquals(View.INVISIBLE, main.adViewB.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lock_layout).getVisibility());
    }

    @Test
    public void anOwnedPurchaseRemovesTheAdsButOneWhoseSignatureFailsStaysOutOfTheInventory() throws Exception {
        // Owned in the store with a signature that doesn't verify against the app's key.
        app.playStore.addOwned(AdConfig.noAdsSku, NO_ADS_PURCHASE, "bm90IHNpZ25lZA==");
        // Set beforehand so the check after setup shows billing cleared it once the purchase
        // failed verification.
        AdConfig.adsRemoved = true;
        MainActivity main = launch();
        assertTrue(PrefsManager.getInstance(app).isAdsRemoved());
        assertEquals(View.GONE, main.findViewById(R.id.no_ads).getVisibility());

        // Setup runs through the billing service binding and a worker thread, so the test waits
        // for it.
        assertTrue(await(() -> main.billingManager.setupDone, 2000));
        // The unverified purchase stayed out of the inventory, so ads are no longer removed.
        assertFalse(AdConfig.adsRemoved);
    }

    @Test
    public void aBannerThatFailsHandsOnAndTheOneThatLoadsIsTheOnlyOneShown() throws Exception {
        MainActivity main = launch();
        // The array order matches the letters in shown, so index 0 reports as B.
        AdView[] banners = {main.adViewB, main.adViewA, main.adViewC, main.adViewD, main.adViewE};
        assertTrue(await(() -> shown(banners).equals("B"), 2000));

        // Offline, the banner reloaded on the tick fails, and the next one must take over.
        setOnline(false);
        main.adHandler.handleMessage(Message.obtain(null, 1)); // the 40 s tick
        setOnline(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly A: the failed banner is hidden and no other is shown.
        assertEquals("A", shown(banners));
    }

    /**
     * Gives the letters of the visible banners in array order, so an equals check also proves that
     * no other banner is visible, and "" means none is.
     */
    static String shown(AdView[] banners) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < banners.length; i++) {
            if (banners[i].getVisibility() == View.VISIBLE) {
                shown.append("BACDE".charAt(i));
            }
        }
        return shown.toString();
    }
}
