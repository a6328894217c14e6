/*
 * A seek bar that maps SeekBar's integer positions onto the range min..max, either in evenly
 * spaced stops or in whole-number steps. setProgress(float) turns a value into a position, and
 * valueAt turns a position back into a value; every report to the listener and the drawn label go
 * through valueAt. While the thumb is dragged, onDraw writes the value above the thumb in space
 * added to the top padding.
 */
package com.obtanor.sdk.xwidget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.obtanor.sdk.R;

/**
 * A seek bar over the range isb_min..isb_max (0..100 by default), in isb_ticks_count evenly spaced
 * stops when that is 2 or more, or in whole steps otherwise. While dragged, the current progress is
 * drawn above the thumb.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    /**
     * The range and stop count come from XML attributes only and are fixed after construction.
     */
    private final float min;
    private final float max;
    private final int ticksCount;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    /**
     * True between start and stop of a touch drag; onDraw reads it to decide whether to draw the
     * label.
     */
    private boolean dragging;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f);
        ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        float progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
        a.recycle();

        // Stops count gaps, so 5 stops give positions 0..4. With no stops, 0..100 gives 101
        // positions, 0..100.
        setMax(ticksCount >= 2 ? ticksCount - 1 : Math.round(max - min));
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(getResources().getColor(R.color.colorAccent));
        Paint.FontMetricsInt fm = indicatorPaint.getFontMetricsInt();
        // Text height from ascent to descent plus 4dp of space; this is the amount the top padding
        // grows by.
        indicatorHeight = fm.descent - fm.ascent + (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Adds the label's height to the top padding, so the label has room above the track
        // without changing the layout height the caller sets.
        setPadding(getPaddingLeft(), getPaddingTop() + indicatorHeight, getPaddingRight(), getPaddingBottom());
        // A float argument selects the overload below, which clamps the value and rounds it to a
        // stop. It runs after min, max and ticksCount are set, since it reads them.
        setProgress(progress);
    }

    /**
     * Moves the thumb to the stop nearest to progress, clamped to min..max.
     */
    public void setProgress(float progress) {
        // For example, with 5 stops over 0..100, 130 is clamped to 100 and then mapped to position
        // 4.
        float value = Math.max(min, Math.min(max, progress));
        if (ticksCount >= 2) {
            // Math.round(float) returns an int, so this calls SeekBar's own setProgress(int), not
            // this method again. For example, with 5 stops over 0..100, 30 gives round(1.2) = 1.
            setProgress(Math.round((value - min) * (ticksCount - 1) / (max - min)));
        } else {
            setProgress(Math.round(value - min));
        }
    }

    /**
     * Replaces any SeekBar listener set before. Each change is reported as a value in min..max
     * rather than as a raw position.
     */
    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // SeekBar calls this for code changes too, such as setProgress, and not only for
                // drags.
                listener.onProgressChanged(new SeekParams(valueAt(position)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Redraws so the label appears or disappears at once, not only at the next
                // progress change.
                invalidate();
                listener.onStartDrag(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                invalidate();
                listener.onStopDrag(IndicatorSeekBar.this);
            }
        });
    }

    /**
     * The progress a thumb position stands for.
     */
    private int valueAt(int position) {
        if (ticksCount >= 2) {
            // Inverse of setProgress with float arithmetic. For example, with 5 stops over 0..100,
            // position 1 gives 0 + 1 * 100 / 4 = 25, so 30 set in code reads back as 25.
            return Math.round(min + position * (max - min) / (ticksCount - 1));
        }
        return Math.round(min + position);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragging && getThumb() != null) {
            Rect thumb = getThumb().getBounds();
            // Thumb bounds are relative to the track, which starts at the left padding less the
            // thumb offset, so this gives the thumb's centre in view coordinates.
            float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
            // Puts the text's descent on the top padding line, so the label sits in the space
            // added in the constructor.
            float y = getPaddingTop() - indicatorPaint.getFontMetrics().descent;
            canvas.drawText(String.valueOf(valueAt(getProgress())), x, y, indicatorPaint);
        }
    }
}
