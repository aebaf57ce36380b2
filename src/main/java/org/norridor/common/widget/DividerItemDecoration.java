/*
 * Reserves space for and paints a divider drawable after each item of a RecyclerView: below it in
 * a vertical list, to its right otherwise, and with firstVisible also before position 0.
 * getItemOffsets and onDraw both take the thickness from size(), so the gap left matches the strip
 * painted. The strip runs across the list's padded extent, shortened by marginStart and marginEnd.
 * Paints and offsets read the fields on each pass, so setters show on the next layout or draw.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider between the items of a list (vertical) or row (horizontal), drawn with a drawable,
 * optionally also before the first item, and inset by marginStart and marginEnd.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private Drawable drawable;
    private boolean firstVisible = false;
    private int marginStart;
    private int marginEnd;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Reads the theme's listDivider attribute; the drawable is null when the theme sets none,
        // which size() and onDraw both handle.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        drawable = a.getDrawable(0);
        a.recycle();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setFirstVisible(boolean firstVisible) {
        this.firstVisible = firstVisible;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    /**
     * Thickness along the list's axis: intrinsic height for VERTICAL, intrinsic width for any
     * other orientation, and 0 without a drawable so no gap is reserved.
     */
    private int size() {
        if (drawable == null) return 0;
        return orientation == VERTICAL ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only adapter position 0 gets a leading gap, and only with firstVisible; every item gets
        // a trailing one of the same size.
        int before = firstVisible && position == 0 ? size() : 0;
        if (orientation == VERTICAL) outRect.set(0, before, 0, size());
        else outRect.set(before, 0, size(), 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (drawable == null) return;
        // At least one pixel is painted, so a drawable of zero intrinsic size still shows a
        // hairline even though getItemOffsets reserved no room for it.
        int size = Math.max(size(), 1);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean first = firstVisible && parent.getChildAdapterPosition(child) == 0;
            if (orientation == VERTICAL) {
                int left = parent.getPaddingLeft() + marginStart;
                int right = parent.getWidth() - parent.getPaddingRight() - marginEnd;
                // Adding the translation keeps the divider with a row while it animates: bottom
                // 200 with translationY -30.4 rounds to 170, so the strip spans 170 to 170 + size.
                int bottom = child.getBottom() + Math.round(child.getTranslationY());
                drawable.setBounds(left, bottom, right, bottom + size);
                drawable.draw(c);
                if (first) {
                    // The leading divider fills the gap reserved above position 0, ending at the
                    // child's top edge.
                    drawable.setBounds(left, child.getTop() - size, right, child.getTop());
                    drawable.draw(c);
                }
            } else {
                int top = parent.getPaddingTop() + marginStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - marginEnd;
                // Same as the vertical case turned sideways: the strip starts at the row's
                // translated right edge and spans the padded height less the margins.
                int right = child.getRight() + Math.round(child.getTranslationX());
                drawable.setBounds(right, top, right + size, bottom);
                drawable.draw(c);
                if (first) {
                    drawable.setBounds(child.getLeft() - size, top, child.getLeft(), bottom);
                    drawable.draw(c);
                }
            }
        }
    }
}
