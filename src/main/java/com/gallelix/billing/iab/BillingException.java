/*
 * Checked exception for billing errors, with or without a message.
 */
package com.gallelix.billing.iab;

public class BillingException extends Exception {
    public BillingException() { super(); }

    public BillingException(String message) { super(message); }
}
