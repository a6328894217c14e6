/*
 * Reserves space for the theme's list divider drawable and draws it between RecyclerView items.
 * The constructor reads the drawable from the theme and turns the optional indent from dp to
 * pixels. It then validates the orientation. onDraw and getItemOffsets both branch on orientation.
 * A VERTICAL list gets horizontal lines under its items through drawHorizontal. A HORIZONTAL list
 * gets vertical lines at each item's right edge through drawVertical. If the theme gives no
 * drawable, both do nothing: no space is reserved and nothing is drawn.
 */
package com.obtanor.sdk.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.sdk.xutil.DensityUtils;

/**
 * 分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One-entry attribute array, so the constructor reads the list divider at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Reused for every child on every draw pass; getDecoratedBoundsWithMargins overwrites it each
     * time, so no per-item Rect is allocated.
     */
    private final Rect bounds = new Rect();
    private Drawable divider;
    /**
     * Indent in pixels, used only for horizontal lines; 0 means no indent.
     */
    private int lineIndent;
    private int orientation;


    /**
     * orientation must be LinearLayout.HORIZONTAL or VERTICAL, or IllegalArgumentException is
     * thrown. A lineIndentDp above 0 becomes a pixel indent for horizontal lines; 0 or less
     * leaves it unset.
     */
    public DividerItemDecoration(Context context, int orientation, float lineIndentDp) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // getDrawable returns null when the theme defines no listDivider; onDraw and
        // getItemOffsets check for that.
        divider = a.getDrawable(0);
        if (lineIndentDp > 0) {
            lineIndent = DensityUtils.dpToPx(lineIndentDp);
        }
        // The TypedArray must not be read after recycle, so the drawable is taken first.
        a.recycle();
        // Validation runs last, so an invalid orientation throws after the drawable has already
        // been read.
        setOrientation(orientation);
    }


    /**
     * Draws vertical dividers for views in the given parent.
     * 绘制垂直方向的分隔线
     *
     * @param c      Canvas to draw the dividers on
     * @param parent the RecyclerView containing all the views
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // 保存当前画布的状态再进行画布的移动和剪裁
        c.save();
        final int top;
        final int bottom;
        // With clipToPadding, the lines stop at the vertical padding and the canvas is clipped so
        // nothing is painted into the padding; otherwise they span the full height.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //获取Item实体
            final View child = parent.getChildAt(i);
            //获取Item的边界
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // The line's right edge sits on the item's decorated right edge, shifted by
            // translationX so it follows animated items; e.g. right 300, width 2 gives a line from
            // 298 to 300.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            //绘制分隔线
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        //确保恢复的是save时的状态
        c.restore();
    }

    /**
     * Draws horizontal dividers for views in the given parent.
     * 绘制水平方向的分隔线
     *
     * @param c      Canvas to draw the dividers on
     * @param parent the RecyclerView containing all the views
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        //如果自定义分隔线的大小，就用这个值作为分隔线的起始位置
        int lineLeft = left;
        // The indent replaces the start position rather than adding to it: with paddingLeft 16 and
        // indent 48, lines start at x = 48.
        if (lineIndent > 0) {
            lineLeft = lineIndent;
        }

        int childCount = parent.getChildCount();
        // The last child gets no line, and the line between the last two children starts at x = 0;
        // e.g. with 5 children, lines are drawn for i = 0..3 and i = 3 is not indented.
        for (int i = 0; i < childCount - 1; i++) {
            if (i == childCount - 2) {
                lineLeft = 0;

            }
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);

            // The decorated bottom includes the strip that getItemOffsets reserves, so the line
            // fills that strip.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(lineLeft, top, right, bottom);
            divider.draw(c);

        }

        c.restore();
    }


    /**
     * Sets the orientation for this decoration.
     *
     * @param orientation {@link LinearLayout#HORIZONTAL} or {@link LinearLayout#VERTICAL}
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //按方向绘制分隔线
        if (parent.getLayoutManager() != null && divider != null) {
            // A vertical list needs horizontal separators, hence the crossed names.
            if (orientation == LinearLayout.VERTICAL) {
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayout.VERTICAL) {
            // Vertical lists reserve the drawable's height below every item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            //自定义最后一个item不绘分隔线
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }

        }
    }
}
