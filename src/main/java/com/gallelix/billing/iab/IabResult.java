package com.gallelix.billing.iab;

/**
 * The outcome of a billing call: the store's response code (0 is success) and a readable message,
 * which toString returns for the app's error toasts.
 */
public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return message;
    }
}
