/*
 * Parses one purchase's JSON into its product id and developer payload. A missing field becomes an
 * empty string; JSON that doesn't parse throws to the caller.
 */
package com.fendato.ledflashlight.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data JSON that the Play Store signs.
 */
public class Purchase {

    String sku;
    String payload;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.sku = json.optString("productId");
        this.payload = json.optString("developerPayload");
    }

    public String getPayload() {
        return payload;
    }
}
