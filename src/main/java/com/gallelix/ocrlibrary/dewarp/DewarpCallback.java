package com.gallelix.ocrlibrary.dewarp;

/**
 * Told whether the image file could be de-warped.
 */
public interface DewarpCallback {
    void onComplete(boolean success);
}
