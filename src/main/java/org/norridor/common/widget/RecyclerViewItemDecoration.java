/*
 * Reserves a line of thickness below each row of a vertical list, and optionally above the first
 * and below the last, then paints those lines in the gaps with the drawable or, without one, a
 * rectangle in the colour. Settings are made only through the Builder; create() copies them into
 * final fields, so a built decoration keeps them. getItemOffsets and onDraw apply the same first
 * and last tests, so the space matches the painting.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the rows of a vertical list, built with a Builder: their thickness, colour or
 * drawable, insets, and whether a line goes above the first row and below the last.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int thickness;
    private final Paint paint = new Paint();
    private final Drawable drawable;
    private final int paddingStart;
    private final int paddingEnd;
    private final boolean firstLineVisible;
    private final boolean lastLineVisible;

    private RecyclerViewItemDecoration(Builder builder) {
        thickness = builder.thickness;
        paint.setColor(builder.color);
        drawable = builder.drawable;
        paddingStart = builder.paddingStart;
        paddingEnd = builder.paddingEnd;
        firstLineVisible = builder.firstLineVisible;
        lastLineVisible = builder.lastLineVisible;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last row is position getItemCount() - 1; it gets a bottom gap only with
        // lastLineVisible, every other row always does. With 5 items positions 0 to 3 get one and
        // position 4 only if lastLineVisible is set.
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, firstLineVisible && position == 0 ? thickness : 0, 0, !last || lastLineVisible ? thickness : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Lines span the list's padded width, shortened by paddingStart on the left and paddingEnd
        // on the right.
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows without an adapter position, such as ones being removed, get no line.
            if (position == RecyclerView.NO_POSITION) continue;
            // The top line fills the gap reserved above position 0, from its top minus thickness
            // up to its top.
            if (firstLineVisible && position == 0) drawLine(c, left, child.getTop() - thickness, right);
            // Same rule as getItemOffsets: every row but the last, plus the last with
            // lastLineVisible, gets a line starting at its bottom edge.
            if (position < state.getItemCount() - 1 || lastLineVisible) drawLine(c, left, child.getBottom(), right);
        }
    }

    /**
     * A drawable takes precedence over the colour; either one is stretched between left and right
     * for thickness pixels from top.
     */
    private void drawLine(Canvas c, int left, int top, int right) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, top + thickness);
            drawable.draw(c);
        } else {
            c.drawRect(left, top, right, top + thickness, paint);
        }
    }

    public static class Builder {
        private int thickness;
        private int color = 0xFFE5E5E5;
        private Drawable drawable;
        private int paddingStart;
        private int paddingEnd;
        private boolean firstLineVisible = false;
        private boolean lastLineVisible = false;

        public Builder(Context context) {
            // The default thickness is one dp truncated to whole pixels but never below 1: density
            // 2.75 gives 2 px, density 0.75 gives 1 px.
            thickness = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            // A drawable with a positive intrinsic height replaces the thickness set so far, and a
            // later thickness() call replaces it again, so the order of builder calls matters.
            if (drawable != null && drawable.getIntrinsicHeight() > 0) thickness = drawable.getIntrinsicHeight();
            return this;
        }

        public Builder paddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
            return this;
        }

        public Builder paddingEnd(int paddingEnd) {
            this.paddingEnd = paddingEnd;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            this.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            this.lastLineVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            return new RecyclerViewItemDecoration(this);
        }
    }
}
