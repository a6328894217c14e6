/*
 * Draws a darkened mask with a clear window, the frame, over a PhotoView image, and reports that
 * window to PhotoView through getFitBounds and coversFitBounds. The frame is fixed in
 * onSizeChanged from the view size and the ratio given to setClipFrame. clip() maps the frame back
 * through the inverse draw matrix into bitmap pixels.
 */
package com.obtanor.sdk.xcropper.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obtanor.sdk.xwidget.photoview.widget.PhotoView;

/**
 * A zoomable image under a clip frame of a given aspect ratio, square or round. The image always
 * covers the frame; clip() returns the part of the bitmap inside it.
 */
public class ClipImageView extends PhotoView {

    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    private int aspectX = 1;
    private int aspectY = 1;
    private boolean circle;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke, turned into pixels by the display density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the frame's aspect ratio and shape; call before the view is laid out. A round frame
     * is always a circle, whatever the ratio.
     */
    public void setClipFrame(int aspectX, int aspectY, boolean circle) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.circle = circle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The frame is 16dp inside the view's width, or as tall as the view allows.
        float margin = 16 * getResources().getDisplayMetrics().density;
        float fw = w - 2 * margin;
        // Width comes first. For example, w 1080 at density 3 gives a margin of 48 and fw 984, so
        // a 16:9 frame is 984 by 553.5.
        float fh = circle ? fw : fw * aspectY / aspectX;
        // When the frame is too tall, the height is capped instead. For a 1920x1080 view with a
        // circle, fw 1824 becomes fh 984, so the circle is 984 across.
        if (fh > h - 2 * margin) {
            fh = h - 2 * margin;
            fw = circle ? fh : fh * aspectX / aspectY;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
        maskPath.reset();
        // EVEN_ODD leaves the area covered by both the full-view rectangle and the frame unfilled,
        // so the mask darkens only what lies outside the frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        if (circle) {
            maskPath.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, Path.Direction.CW);
        } else {
            maskPath.addRect(frame, Path.Direction.CW);
        }
        // The frame is ready before super runs, so getFitBounds already returns it if it is asked
        // during that call.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected RectF getFitBounds() {
        // Returns a copy, so a caller cannot move the frame by changing the returned rectangle.
        return new RectF(frame);
    }

    @Override
    protected boolean coversFitBounds() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, then the mask and the border over it.
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
        if (circle) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, borderPaint);
        } else {
            canvas.drawRect(frame, borderPaint);
        }
    }

    /**
     * The bitmap's pixels under the frame, or null when no bitmap is shown.
     */
    public Bitmap clip() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse turns the frame from view coordinates into the drawable's own coordinates.
        getDrawMatrix().invert(inverse);
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        // The drawable's size may differ from the bitmap's by the display density.
        float ratio = (float) source.getWidth() / drawable.getIntrinsicWidth();
        area.set(area.left * ratio, area.top * ratio, area.right * ratio, area.bottom * ratio);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int right = Math.min(source.getWidth(), Math.round(area.right));
        int bottom = Math.min(source.getHeight(), Math.round(area.bottom));
        // Edges are clamped to the bitmap, and each side is at least 1, so createBitmap is not
        // handed a zero or negative size.
        return Bitmap.createBitmap(source, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }
}
