/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the SDK's own marker
 * annotation, under its short name, as com.google.android.gms.ads.d.b carries it.
 */
package com.google.android.gms.internal;

public @interface bbf {
}
