/*
 * Gives each grid cell a fixed 8-pixel bottom gap, so rows are spaced apart while columns are not.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing = 8;

    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        // item column
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // With spanCount 3, adapter position 4 gives column 1; only column 0 has its left offset
        // written, and it is set to zero.
        if (column == 0) outRect.left = 0;

    }
}
