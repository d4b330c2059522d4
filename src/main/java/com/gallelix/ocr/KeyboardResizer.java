/*
 * Shrinks the activity's content view while the on-screen keyboard covers part of the window.
 * attachTo builds an instance whose layout listener calls resizeContent on each layout pass; it
 * compares the visible height from measureVisibleHeight with the last value and, when it changed,
 * sets the content view's layout height.
 */
package com.gallelix.ocr;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * This class resizes the main view when the keyboard is in view.
 */
public class KeyboardResizer
{
    private View contentView;
    private int previousHeight;
    private FrameLayout.LayoutParams contentParams;

    public static void attachTo(Activity activity)
    {
        // The listener holds the only reference to this instance, which keeps it alive along with
        // the view tree.
        new KeyboardResizer(activity);
    }

    private KeyboardResizer(Activity activity)
    {
        FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                resizeContent();
            }
        });

        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void resizeContent()
    {
        int contentHeight = measureVisibleHeight();
        // previousHeight starts at 0, so the first pass always resizes; the check also stops the
        // requestLayout below from repeating forever.
        if (contentHeight != previousHeight)
        {
            // Calculate the on-screen height of the keyboard
            int keypadHeight = contentView.getRootView().getHeight() - contentHeight;

            // Resize 'contentView' in size for 'keypadHeight'
            // (assumes the keyboard is usually more than 1/4 of the screen height)
            if (keypadHeight > (contentView.getRootView().getHeight() / 4))
                contentParams.height = contentView.getRootView().getHeight() - keypadHeight;
            else
                contentParams.height = contentView.getRootView().getHeight();
            contentView.requestLayout();

            previousHeight = contentHeight;
        }
    }

    private int measureVisibleHeight()
    {
        final Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
