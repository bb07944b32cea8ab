/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): an ad request.
 * The ad network fills a request while the device is online and answers on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    void load(Context context, final AdListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean filled = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static final class Builder {

        /**
         * The device ID is dropped here; the SDK's builder records it so that device gets test
         * ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
