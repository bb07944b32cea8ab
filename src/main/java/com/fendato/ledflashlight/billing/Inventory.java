/*
 * Maps product ids to verified purchases. A purchase with the same id replaces an earlier one, and
 * an unknown id gives null.
 */
package com.fendato.ledflashlight.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app purchases that the user owns, by product id.
 */
public class Inventory {

    Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }
}
