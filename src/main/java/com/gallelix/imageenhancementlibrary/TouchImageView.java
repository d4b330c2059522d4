package com.gallelix.imageenhancementlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be written.
public class TouchImageView extends ImageView {
    public enum ScaleType { FIT_X }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomScaleType(ScaleType type) {
    }

    public void applyCustomScaleType() {
    }

    public void resetZoom() {
    }

    public void setScrollPosition(float x, float y) {
    }
}
