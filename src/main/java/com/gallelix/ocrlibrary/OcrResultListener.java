/*
 * Callback that receives the recognized text and whether the user cancelled.
 */
package com.gallelix.ocrlibrary;

public interface OcrResultListener {
    void onResult(String result, boolean cancelled);
}
