/*
 * Stand-in for the ad library's banner view: it can stand in a layout and take requests,
 * but no ad is ever served here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Keeps the request; with no ad server here, no ad loads and the listener is not called. */
    public void loadAd(AdRequest request) {
        this.lastRequest = request;
    }

    /** Destroys the view's ad. */
    public void destroy() {
        adListener = null;
        lastRequest = null;
    }
}
