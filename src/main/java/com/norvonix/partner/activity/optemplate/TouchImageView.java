/*
 * Draws its picture through a matrix made of two parts. baseMatrix fits the picture centred in the
 * view, and zoomMatrix holds the user's scale and pan in view pixels and is applied after it.
 * Pinch, double tap and drag only change zoomMatrix. Each change goes through applyMatrix, which
 * corrects the pan against gaps and then sets the combined matrix. A new drawable or a new view
 * size refits the picture and clears the zoom.
 */
package com.norvonix.partner.activity.optemplate;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the middle and lets the user zoom it (pinch, or double
 * tap to toggle) up to MAX_SCALE and drag it while zoomed. A single tap is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps click, so the first tap of a double tap doesn't.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1, however small, goes back to the fitted picture; at 1 the
                // double tap zooms to 2x around the tapped point.
                if (getZoom() > 1f) {
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The picture pans only while zoomed; at 1x it is fitted and the correction would
                // centre it again anyway.
                if (getZoom() > 1f) {
                    // distanceX and distanceY point against the finger's last move, so negating
                    // them moves the picture with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an XML src before this class's fields exist.
        if (baseMatrix != null) fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    /** Fits the picture in the middle of the view and drops any zoom. */
    private void fitPicture() {
        Drawable drawable = getDrawable();
        zoomMatrix.reset();
        baseMatrix.reset();
        // Without a view size or a drawable's intrinsic size, base stays the identity until the
        // next refit.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only receives uniform scales and translations, so its X scale is the total
        // zoom: 2 after a double tap, 4 at most.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // The resulting zoom is clamped to 1..MAX_SCALE and applied as a ratio. Example: zoom 3
        // and a pinch factor of 2 aim at 6, which is clamped to 4, so postScale gets 4/3; zoom 1
        // and a factor of 0.5 give 1 and no change.
        float target = Math.max(1f, Math.min(zoom * factor, MAX_SCALE));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        applyMatrix();
    }

    /**
     * Draws base then zoom, keeping the zoomed picture over the view: no empty edge shows on a side
     * that the picture covers, and a side that it doesn't cover stays centred.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The drawn bounds are measured first, then the correction is folded into zoomMatrix,
            // so later gestures start from the corrected place.
            zoomMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        }
        // Rebuilt after the correction, so the matrix handed to ImageView includes it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Works on one axis. A picture no larger than the view is centred, and a larger one is pushed
     * so that no edge shows a gap. Examples with size 100: 10..70 moves by 10 to 20..80, 10..210
     * moves by -10, -150..50 moves by 50, and -50..150 stays.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
