package com.gallelix.billing.iab;

// SKELETON: to be written.
public class IabResult {
    public boolean isSuccess() {
        return false;
    }
}
