/*
 * Stand-in for the progress callback of the Tesseract Android library (not served by any registry).
 */
package com.googlecode.tesseract.android;

public interface a_2 {
    /** Recognition progress, 0 to 100. */
    void a(int percent);
}
