package com.gallelix.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's answer to an inventory query: details of the asked skus and the owned purchases
 * whose signature was verified.
 */
public class Inventory {
    final Map<String, SkuDetails> details = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Null when the store sent no details for the sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
