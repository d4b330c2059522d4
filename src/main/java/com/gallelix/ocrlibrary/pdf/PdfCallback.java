package com.gallelix.ocrlibrary.pdf;

/**
 * Told whether the searchable PDF was written.
 */
public interface PdfCallback {
    void onComplete(boolean success);
}
