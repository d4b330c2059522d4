package com.gallelix.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's listing as the store sends it: a JSON object with productId, title and price
 * (the price formatted by the store, currency included).
 */
public class SkuDetails {
    final String sku;
    private final String title;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.sku = object.getString("productId");
        this.title = object.optString("title");
        this.price = object.optString("price");
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
