/*
 * Callback through which an enhancement run reports success and its resulting bitmap.
 */
package com.gallelix.imageenhancementlibrary;

import android.graphics.Bitmap;

public interface EnhancementListener {
    void onEnhanced(boolean success, Bitmap enhancedResult);
}
