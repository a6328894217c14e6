/*
 * Caps the list's height at an optional maxHeight read from the MyRecyclerView styleable.
 * onMeasure replaces the parent's height spec with an AT_MOST limit, so content taller than
 * maxHeight is measured no taller than that limit.
 */
package com.obtanor.juhan.sheet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;

public class MyRecyclerView extends RecyclerView {
    private int maxHeight;

    /**
     * This constructor reads no attributes, so maxHeight stays 0 and the height is not capped.
     */
    public MyRecyclerView(@NonNull Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRecyclerView);
        // Reads index 0 of the styleable. A missing attribute keeps 0, and the wrap and match
        // constants are negative, so none of these sets a cap.
        maxHeight = a.getLayoutDimension(0, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
