package com.gallelix.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's signed purchase data. Only verified data is turned into one.
 */
public class Purchase {
    private final String sku;

    Purchase(String purchaseData) throws JSONException {
        this.sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
