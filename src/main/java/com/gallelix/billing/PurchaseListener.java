/*
 * Callback told whether a purchase flow started by BillingManager succeeded.
 */
package com.gallelix.billing;

public interface PurchaseListener {
    void onResult(boolean success);
}
