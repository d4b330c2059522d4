package com.gallelix.billing.iab;

// SKELETON: to be written.
public class Purchase {
    public String getSku() {
        return null;
    }
}
