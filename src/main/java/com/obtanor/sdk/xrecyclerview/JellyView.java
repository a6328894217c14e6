/*
 * Fills a shape that is a band minimumHeight tall with a bottom edge that bulges downward by a
 * quadratic curve controlled by jellyHeight. The caller drives the bulge with the setters.
 */
package com.obtanor.sdk.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class JellyView extends View implements JellyTarget {

    private int minimumHeight = 0;
    private int jellyHeight = 0;
    Path path;
    Paint paint;

    public JellyView(Context context) {
        super(context);
        initPaint();
    }

    public JellyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public JellyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // In edit mode path and paint stay null.
        if (isInEditMode()) return;

        path = new Path();
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_bright));
        paint.setAntiAlias(true);

    }

    public int getJellyHeight() {
        return jellyHeight;
    }


    /**
     * Returns this class's own field rather than View's measured minimum.
     */
    @Override
    public int getMinimumHeight() {
        return minimumHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The path starts at the top-left corner and runs down the left edge. The curve's control
        // point sits at the center, jellyHeight below the band. For example, with a width of 400,
        // a minimum of 100 and a jelly height of 50, the curve reaches 125 at x=200. The fill
        // closes the path back along the top.
        path.lineTo(0, minimumHeight);
        path.quadTo(getMeasuredWidth() / 2, minimumHeight + jellyHeight, getMeasuredWidth(), minimumHeight);
        path.lineTo(getMeasuredWidth(), 0);
        canvas.drawPath(path, paint);
    }

    public void setJellyColor(int color) {
        paint.setColor(color);
    }

    /**
     * Does not invalidate, so the caller must request a redraw.
     */
    public void setJellyHeight(int jellyHeight) {
        this.jellyHeight = jellyHeight;
    }


    @Override
    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }
}
