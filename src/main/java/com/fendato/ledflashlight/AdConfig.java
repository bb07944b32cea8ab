/*
 * Static ad settings shared across the process: the remove-ads product id and the ads-removed
 * flag.
 */
package com.fendato.ledflashlight;

public class AdConfig {

    // Product id of the remove-ads purchase
    public static String noAdsSku = "com.freeapps.ledflashlight.noads";

    // Whether ads have been removed (ads are shown by default)
    public static boolean adsRemoved = false;
}
