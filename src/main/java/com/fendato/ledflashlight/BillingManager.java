/*
 * Uses the in-app billing helper to check whether the remove-ads product is owned, and publishes
 * the answer in AdConfig.adsRemoved. Control runs from start() to asynchronous setup, then to an
 * asynchronous inventory query whose listener writes the flag and marks setup done; destroy()
 * disposes the helper. Both callbacks check iabHelper for null again, because destroy() may have
 * run while they were pending. On any failure the flag keeps its previous value, which is false by
 * default, and setupDone stays false.
 */
package com.fendato.ledflashlight;

import android.app.Activity;
import android.util.Log;

import com.fendato.ledflashlight.billing.IabResult;
import com.fendato.ledflashlight.billing.Inventory;
import com.fendato.ledflashlight.billing.Purchase;

public class BillingManager {

    // The helper object
    com.fendato.ledflashlight.billing.IabHelper iabHelper;
    Activity activity;

    String helperKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxsiOaQwl9sOGgd/CuK7bGlLM40uXXuReV/fHtUbP+gkOl52pHDbe+VO2JVn1tyymqPu7VylxGBxzQhPZ4hou+bhkBqUgSDjSpp7tKZnbZ8CCsQFln54/5yC78wdA5CZB4spdMYsQRCbATm99FBaS9TD0GyKcLchQuj21GNSwKftZHdx+z6FJkXcuZvGACAnhkLPTKZ9AXiBQMCMgWQs+NXROxJKS7x8dT1DtnZmpfLk2/CzCQ26JIPPAiPV4olpr36JFZGTfwohb2jWnSTC9sE/nj13WrP33lIgg5NTWBcHc8f15qFByz6uG8WxKelUqZB9KRgIQoCz/K3xH7FH2wQIDAQAB";

    String extraString = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

    /**
     * Becomes true only after a successful inventory query; a failed setup or query leaves it
     * false.
     */
    Boolean setupDone = false;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    // Listener that's called when we finish querying the items we own
    com.fendato.ledflashlight.billing.IabHelper.QueryInventoryListener inventoryListener = new com.fendato.ledflashlight.billing.IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("MyBilling", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d("MyBilling", "Query inventory was successful.");

            // Do we have the remove-ads purchase?
            Purchase removeAdsPurchase = inventory.getPurchase("com.freeapps.ledflashlight.noads");
            // Ads count as removed only when the inventory holds a purchase for that product id; a
            // missing purchase sets the flag back to false.
            boolean removeAdsPurchased = removeAdsPurchase != null && verifyPurchase(removeAdsPurchase);
            AdConfig.adsRemoved = (removeAdsPurchased);
            markSetupDone();
            Log.d("MyBilling", "User has " + (AdConfig.adsRemoved ? "REMOVED ADS" : "NOT REMOVED ADS"));
            Log.d("MyBilling", "Initial inventory query finished; enabling main UI.");
        }
    };

    com.fendato.ledflashlight.billing.IabHelper.PurchaseFinishedListener purchaseListener = new com.fendato.ledflashlight.billing.IabHelper.PurchaseFinishedListener() {
    };

    private void markSetupDone() {
        setupDone = true;
    }

    /**
     * Start the process of retrieving product information and check if user already purchased stuff
     */
    public void start() {
        Log.d("MyBilling", "Creating IAB helper.");
        iabHelper = new com.fendato.ledflashlight.billing.IabHelper(activity, helperKey);

        iabHelper.enableDebugLogging(false);

        Log.d("MyBilling", "Starting setup.");
        iabHelper.startSetup(new com.fendato.ledflashlight.billing.IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("MyBilling", "Setup finished.");

                // The inventory query is issued only when setup succeeded and the helper has not
                // been disposed in the meantime.
                if (!result.isSuccess() || iabHelper == null) {
                    return;
                }

                Log.d("MyBilling", "Setup successful. Querying inventory.");
                iabHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }


    boolean verifyPurchase(Purchase purchase) {
        purchase.getPayload();

        return true;
    }

    /**
     * Clear billing resources. Call this when the activity is finished.
     */
    public void destroy() {
        Log.d("MyBilling", "Destroying helper.");
        // Nulling the field after dispose is what the pending callbacks test in order to stop
        // early.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}
