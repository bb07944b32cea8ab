/*
 * Binds to the Play Store billing service and reports the result once through a listener. Only
 * after setup succeeds can the owned purchases be queried. The query runs on a new thread, keeps
 * the purchases whose signature verifies, and hands the result to the listener on the main thread.
 * IabResult carries the outcome, Inventory the verified purchases and Purchase each parsed
 * purchase. Call dispose to release the binding.
 */
package com.fendato.ledflashlight.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service: sets up the connection and queries the
 * purchases the user owns. A purchase counts only when its signature verifies against the
 * app's public key.
 */
public class IabHelper {

    /**
     * Response codes as the billing service reports them; -1001 is this helper's own code for a
     * query that threw.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
    }

    Activity activity;
    String base64PublicKey;
    boolean debugLogging;
    IInAppBillingService service;
    ServiceConnection serviceConnection;
    /**
     * Bound to the main looper so listener callbacks can touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Activity activity, String base64PublicKey) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d("IabHelper", msg);
        }
    }

    /**
     * The listener is called exactly once: from onServiceConnected when the bind goes through, or
     * straight away when bindService refuses.
     */
    public void startSetup(final SetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                logDebug("Billing service connected: " + (service != null));
                // A null binder counts as billing unavailable rather than success, so later
                // queries are never started on a missing service.
                listener.onIabSetupFinished(service != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, a later query has no service and comes back as a -1001
                // failure.
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService rejects implicit service intents on newer Android, so the package must be
        // named.
        serviceIntent.setPackage("com.android.vending");
        if (!activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose doesn't try to unbind a connection that was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // Copied into a local so the worker thread uses the service as it was when the query
        // began. If setup hasn't connected, the call below throws and the result is -1001.
        final IInAppBillingService billingService = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // API version 3, one-time products, no continuation token.
                    Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are parallel: entry i of the data list is signed by entry
                        // i of the signature list.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            // A purchase whose signature doesn't verify is logged and left out, so
                            // the inventory holds only verified purchases.
                            if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                                inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                            } else {
                                Log.w("IabHelper", "Purchase signature verification FAILED: " + purchaseDataList.get(i));
                            }
                        }
                        result = new IabResult(response, "Inventory refresh successful.");
                    } else {
                        // A non-zero store response is passed through as the result code with an
                        // empty inventory.
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (Exception e) {
                    // Covers remote errors, missing lists and purchase JSON that fails to parse;
                    // purchases added before the failure stay in the inventory.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                logDebug(finalResult.toString());
                // Posted so the listener runs on the main thread, not on this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Any failure, such as a badly encoded key or signature, counts as not verified: the method
     * returns false, never throws.
     */
    boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded from its Base64 X.509 form again on every check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the purchase JSON exactly as the store sent it, so the string
            // must not be changed before this point.
            sig.update(purchaseData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w("IabHelper", "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * Clearing both fields lets a second call skip the unbind.
     */
    public void dispose() {
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
    }
}
