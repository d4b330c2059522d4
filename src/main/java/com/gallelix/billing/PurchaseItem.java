/*
 * Mutable cache entry for one SKU's title, price and purchased flag, filled by BillingManager.
 */
package com.gallelix.billing;

public class PurchaseItem {
    public String title;
    public String price;
    public Boolean purchased;
}
