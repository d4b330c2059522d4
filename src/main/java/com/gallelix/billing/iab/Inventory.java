package com.gallelix.billing.iab;

// SKELETON: to be written.
public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }
}
