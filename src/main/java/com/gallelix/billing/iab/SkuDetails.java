package com.gallelix.billing.iab;

// SKELETON: to be written.
public class SkuDetails {
    public String getTitle() {
        return null;
    }

    public String getPrice() {
        return null;
    }
}
