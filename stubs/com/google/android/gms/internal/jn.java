/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): its logger under its
 * short name, as com.google.android.gms.ads.d.b calls it.
 */
package com.google.android.gms.internal;

import android.util.Log;

public class jn {

    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
