/*
 * SKELETON stand-in for the Tesseract Android library's TessBaseAPI; to be written.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

public class TessBaseAPI {
    public static final int OEM_DEFAULT = 3;

    public TessBaseAPI(a_2 progressNotifier) {
    }

    public boolean init(String dataPath, String language) {
        return false;
    }

    public boolean init(String dataPath, String language, int ocrEngineMode, String[] variableNames, String[] variableValues) {
        return false;
    }

    public void setPageSegMode(int mode) {
    }

    public void setImage(Bitmap bitmap) {
    }

    public String getUTF8Text() {
        return null;
    }

    public void stop() {
    }

    public void end() {
    }
}
