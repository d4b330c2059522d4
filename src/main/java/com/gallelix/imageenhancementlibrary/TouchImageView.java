package com.gallelix.imageenhancementlibrary;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch-zoom and drag. The zoom and scroll are kept when a new image of
 * the same size is set, so callers reset them only when they want to.
 */
public class TouchImageView extends ImageView {
    /**
     * FIT_X scales the image to the view's width.
     */
    public enum ScaleType { FIT_X }

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Null until setCustomScaleType; the matrix is only computed once it is applied.
     */
    private ScaleType customScaleType;
    /**
     * The user's zoom on top of the scale type's fit: 1 shows the fitted image.
     */
    private float zoom = 1f;
    /**
     * The point of the image, relative to its size (0..1), shown in the middle of the view.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // Keeps the image point under the fingers' focus in place.
                float keep = 1f - zoom / newZoom;
                centerX += (detector.getFocusX() - getWidth() / 2f) / imageWidth() * keep;
                centerY += (detector.getFocusY() - getHeight() / 2f) / imageHeight() * keep;
                zoom = newZoom;
                updateMatrix();
                return true;
            }
        });
    }

    public void setCustomScaleType(ScaleType type) {
        customScaleType = type;
    }

    /**
     * Shows the image with the scale type set by setCustomScaleType, zoomed and scrolled by the
     * user's gestures.
     */
    public void applyCustomScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);
        updateMatrix();
    }

    /**
     * Goes back to the fitted image, centred.
     */
    public void resetZoom() {
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        updateMatrix();
    }

    /**
     * Brings the point (x, y) of the image, relative to its size, into the middle of the view as
     * far as the image's edges allow: 0, 0 shows the top-left corner.
     */
    public void setScrollPosition(float x, float y) {
        centerX = x;
        centerY = y;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showsMatrix()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // A drag follows a single finger; it starts again after a pinch, so the image does not
        // jump when one of two fingers lifts.
        if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            centerX -= (event.getX() - lastX) / imageWidth();
            centerY -= (event.getY() - lastY) / imageHeight();
            updateMatrix();
        }
        dragging = event.getPointerCount() == 1;
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The shown image's width in pixels; FIT_X makes it the view's width at zoom 1.
     */
    private float imageWidth() {
        return getWidth() * zoom;
    }

    private float imageHeight() {
        Drawable drawable = getDrawable();
        return imageWidth() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    }

    /**
     * Sets the matrix from the zoom and the centre, keeping the image's edges at the view's
     * edges (or centring the image where it is smaller than the view), and takes the centre back
     * from the result.
     */
    private void updateMatrix() {
        if (!showsMatrix()) {
            return;
        }
        Drawable drawable = getDrawable();
        float width = imageWidth();
        float height = imageHeight();
        float dx = place(getWidth(), width, centerX);
        float dy = place(getHeight(), height, centerY);
        centerX = (getWidth() / 2f - dx) / width;
        centerY = (getHeight() / 2f - dy) / height;
        float scale = width / drawable.getIntrinsicWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * True once the scale type is applied and the view has a size and an image with a size.
     */
    private boolean showsMatrix() {
        Drawable drawable = getDrawable();
        return customScaleType != null && getScaleType() == ImageView.ScaleType.MATRIX && drawable != null
                && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0;
    }

    /**
     * The offset at which an image of the given size shows its relative point center in the middle
     * of the view, held so that the image covers the view (or is centred in it).
     */
    private static float place(int viewSize, float imageSize, float center) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0f, viewSize / 2f - center * imageSize));
    }
}
