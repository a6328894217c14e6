/*
 * An image view that draws its drawable through a matrix built from two parts. baseMatrix fits the
 * drawable into getFitBounds(), and suppMatrix holds the user's pinch, double-tap zoom and drag;
 * getDrawMatrix() joins them. Every new drawable or size change rebuilds the fit and clears the
 * user's changes. After each gesture applyMatrix() shifts the image back over the bounds.
 * Subclasses can change the fit area and choose cover instead of fit through getFitBounds() and
 * coversFitBounds().
 */
package com.obtanor.sdk.xwidget.photoview.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An ImageView that fits its image into its bounds and lets the user zoom it (pinch, double tap)
 * and move it while zoomed. The image never leaves a gap inside the bounds it can fill.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Zoom is measured against the fitted size, so 4 means four times the fit and 1 means exactly
     * fitted.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Fits the drawable into the bounds. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and move on top of baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDrawMatrix() on every call, so the returned matrix is overwritten by the next
     * call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for reading matrix values without allocating on each gesture.
     */
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is needed for setImageMatrix to take effect. It goes through super so
        // it cannot be changed by an override of setScaleType.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is cut so the zoom stays between 1 and 4. For example, at scale 3 a
                // factor of 1.5 would give 4.5, so the factor becomes 4/3 and the result is 4. At
                // scale 1.2 a factor of 0.5 would give 0.6, so the factor becomes 1/1.2 and the
                // result is 1.
                if (scale * factor < 1f) {
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A pinch also produces scroll events; ignoring them keeps the image from jumping
                // while both fingers move.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the new one, so they are
                // negated to follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 1.01 rather than 1 allows for float rounding after a pinch back to the fitted
                // size. A zoomed image returns to the fit; a fitted one doubles around the tap
                // point and is then re-centred or clamped by applyMatrix.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap counts as a click only once Glide has not seen a double tap, so
                // click listeners still fire on this view.
                return performClick();
            }
        });
    }

    /**
     * Loads the image at url into this view.
     */
    public void setImageUrl(Context context, String url) {
        Glide.with(context).load(url).dontAnimate().into(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable has a new intrinsic size, so the fit is rebuilt and any zoom is dropped.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the fit, so the fit is rebuilt here too and any zoom is cleared.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no drawable there is nothing to move, so the default handling (clicks) applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, moves belong to the image rather than to a parent pager.
        ViewParent parent = getParent();
        if (parent != null) {
            // At scale 1 the parent may take the touch again, for example to page to the next
            // picture.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Touches are always consumed while a drawable is shown, so the detectors see the whole
        // gesture.
        return true;
    }

    /**
     * The area the image is fitted into and kept over.
     */
    protected RectF getFitBounds() {
        // The whole view by default. Its width and height are 0 before layout, which resetMatrix
        // checks for.
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * true: the image covers the fit bounds; false: it fits inside them.
     */
    protected boolean coversFitBounds() {
        // Picks fit by default; an override returning true makes resetMatrix use the larger of the
        // two scales.
        return false;
    }

    /**
     * The image matrix in use: the fit plus the user's zoom and move.
     */
    protected Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Reads only the X scale of suppMatrix. Zoom is always uniform and never rotated, so this
        // is the zoom relative to the fit.
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        if (suppMatrix == null) {
            // Called by the ImageView constructor for android:src, before the fields exist.
            return;
        }
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, no size yet, or a drawable with no intrinsic size, such as a plain
        // color, the image is drawn unscaled. The fit is rebuilt later by onSizeChanged or the
        // next setImage call.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        RectF bounds = getFitBounds();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float sx = bounds.width() / dw;
        float sy = bounds.height() / dh;
        float scale = coversFitBounds() ? Math.max(sx, sy) : Math.min(sx, sy);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(bounds.centerX() - dw * scale / 2f, bounds.centerY() - dh * scale / 2f);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Keeps the image over the fit bounds: centred on an axis where it is smaller than them,
     * otherwise with no gap at either edge.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's full rect through the current matrix to find where it is drawn now.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        RectF bounds = getFitBounds();
        float dx = 0;
        float dy = 0;
        // On each axis the image is centred when it is no larger than the bounds; otherwise any
        // gap at an edge is closed. For example, in 1080x1920 bounds a 1080x540 fitted image
        // zoomed 2x is 2160x1080: vertically it is centred, and horizontally its edges are pulled
        // back so no gap shows.
        if (rect.width() <= bounds.width()) {
            dx = bounds.centerX() - rect.centerX();
        } else if (rect.left > bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right < bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.height() <= bounds.height()) {
            dy = bounds.centerY() - rect.centerY();
        } else if (rect.top > bounds.top) {
            dy = bounds.top - rect.top;
        } else if (rect.bottom < bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        // The correction is added to suppMatrix so it remains part of the user's state for the
        // next gesture.
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDrawMatrix());
    }
}
