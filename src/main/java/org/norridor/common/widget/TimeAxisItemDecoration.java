/*
 * Lays out a grouped timeline: every row is pushed right by timeAxisWidth, and each row that
 * starts a group also gets a floatingBarHeight gap above it. onDraw lets the TimeAxisCallback
 * paint the column beside each row, telling it whether the row opens or closes its group;
 * onDrawOver paints the group labels from the GroupDecorationCallback in bars over the rows, the
 * first child's bar pinned at the top until its group ends. Without a group callback every label
 * is null, so only position 0 starts a group and no bar is painted; without a time-axis callback
 * the column stays empty.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Groups a list under floating labels (the top one sticks while its group scrolls) and leaves a
 * column at the start of each row where the callback draws the time axis.
 */
public class TimeAxisItemDecoration extends RecyclerView.ItemDecoration {

    public interface GroupDecorationCallback {
        String getGroupLabel(int position);
    }

    public interface TimeAxisCallback {
        void drawTimeAxis(Canvas c, Paint paint, int position, RectF bounds, boolean isFirstInGroup, boolean isLastInGroup);
    }

    private GroupDecorationCallback groupDecorationCallback;
    private TimeAxisCallback timeAxisCallback;
    private int floatingBackgroundColor = Color.WHITE;
    private int titleLabelMarginStart;
    private float titleLabelTextSize;
    private int titleLabelTextColor = Color.DKGRAY;
    private int floatingBarHeight;
    private Paint timeAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int timeAxisWidth;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeAxisItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        titleLabelMarginStart = (int) (16 * density);
        titleLabelTextSize = 13 * density;
        floatingBarHeight = (int) (40 * density);
        timeAxisWidth = (int) (48 * density);
    }

    private String label(int position) {
        // A missing callback or a negative position yields null instead of calling back.
        return groupDecorationCallback == null || position < 0 ? null : groupDecorationCallback.getGroupLabel(position);
    }

    /**
     * Null labels group too: with labels null, null, A the groups start at 0 and 2, so position 0
     * gets a bar gap although onDrawOver paints no bar for a null label.
     */
    private boolean isFirstInGroup(int position) {
        return position == 0 || !equal(label(position), label(position - 1));
    }

    /**
     * A row ends its group when it is the last item or the next label differs: labels A, A, B with
     * count 3 make positions 1 and 2 ends.
     */
    private boolean isLastInGroup(int position, int count) {
        return position == count - 1 || !equal(label(position), label(position + 1));
    }

    /**
     * Null-aware comparison so that two null labels count as the same group.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        // The left inset is the time-axis column; the top gap holds the group's bar.
        outRect.set(timeAxisWidth, isFirstInGroup(position) ? floatingBarHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (timeAxisCallback == null) return;
        // The adapter's item count for this pass, used to tell the last row for isLastInGroup.
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            // The column runs from the list's left padding for timeAxisWidth and spans only the
            // row's own height, not the bar gap above a group's first row.
            RectF bounds = new RectF(parent.getPaddingLeft(), child.getTop(), parent.getPaddingLeft() + timeAxisWidth, child.getBottom());
            // The same timeAxisPaint object goes to every call, so changes the callback makes to
            // it carry over to later rows and draws.
            timeAxisCallback.drawTimeAxis(c, timeAxisPaint, position, bounds, isFirstInGroup(position), isLastInGroup(position, count));
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        backgroundPaint.setColor(floatingBackgroundColor);
        textPaint.setTextSize(titleLabelTextSize);
        textPaint.setColor(titleLabelTextColor);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            String label = label(position);
            if (label == null) continue;
            if (i == 0) {
                // The bar's bottom sits at the first child's top but no higher than
                // floatingBarHeight, so the bar stays pinned at the top. When that row ends its
                // group and its bottom has risen above that, the bar ends at the row's bottom
                // instead: height 40 and bottom 25 draw it from -15 to 25.
                int bottom = Math.max(floatingBarHeight, child.getTop());
                if (isLastInGroup(position, count) && child.getBottom() < bottom) bottom = child.getBottom();
                drawBar(c, parent, bottom - floatingBarHeight, label);
            } else if (isFirstInGroup(position)) {
                // Other rows get a bar only at a group start, filling the gap reserved above them.
                drawBar(c, parent, child.getTop() - floatingBarHeight, label);
            }
        }
    }

    private void drawBar(Canvas c, RecyclerView parent, int top, String label) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + floatingBarHeight, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the font box in the bar: top 0, height 40, font top -12 and bottom 3 give (40 -
        // 3 + 12) / 2 = 24.5.
        float baseline = top + (floatingBarHeight - metrics.bottom - metrics.top) / 2f;
        c.drawText(label, parent.getPaddingLeft() + titleLabelMarginStart, baseline, textPaint);
    }

    public GroupDecorationCallback getGroupDecorationCallback() { return groupDecorationCallback; }

    public void setGroupDecorationCallback(GroupDecorationCallback callback) { groupDecorationCallback = callback; }

    public void setTimeAxisCallback(TimeAxisCallback callback) { timeAxisCallback = callback; }

    public int getFloatingBackgroundColor() { return floatingBackgroundColor; }

    public void setFloatingBackgroundColor(int color) { floatingBackgroundColor = color; }

    public int getTitleLabelMarginStart() { return titleLabelMarginStart; }

    public void setTitleLabelMarginStart(int margin) { titleLabelMarginStart = margin; }

    public float getTitleLabelTextSize() { return titleLabelTextSize; }

    public void setTitleLabelTextSize(float size) { titleLabelTextSize = size; }

    public int getTitleLabelTextColor() { return titleLabelTextColor; }

    public void setTitleLabelTextColor(int color) { titleLabelTextColor = color; }

    public int getFloatingBarHeight() { return floatingBarHeight; }

    public void setFloatingBarHeight(int height) { floatingBarHeight = height; }

    public Paint getTimeAxisPaint() { return timeAxisPaint; }

    public void setTimeAxisPaint(Paint paint) { timeAxisPaint = paint; }

    public int getTimeAxisWidth() { return timeAxisWidth; }

    public void setTimeAxisWidth(int width) { timeAxisWidth = width; }
}
