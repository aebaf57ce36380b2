/*
 * Gives the first row of each labelled group a gap of floatingBarHeight above it and paints the
 * group's label in a bar there, over the rows, asking the callback for each position's label. The
 * first child on screen draws its label pinned at the list's top edge, and that bar is pushed up
 * by the next group once the last row of its group scrolls past. getItemOffsets and onDrawOver use
 * the same isFirstInGroup test, so the space left matches the bars painted.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Groups a list under labels drawn in bars above each group; the top bar floats while its group
 * scrolls. A null label means the row belongs to no group.
 */
public class FloatingDecoration extends RecyclerView.ItemDecoration {

    public interface DecorationCallback {
        String getGroupLabel(int position);
    }

    private final Context context;
    private final DecorationCallback callback;
    private boolean fakeBoldText = true;
    private int titleMarginStart;
    private int labelTextSize;
    private int labelTextColorRes;
    private int floatingBackgroundColor = Color.WHITE;
    private int floatingBarHeight;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingDecoration(Context context, DecorationCallback callback) {
        this.context = context;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        titleMarginStart = (int) (16 * density);
        labelTextSize = (int) (13 * density);
        floatingBarHeight = (int) (38 * density);
    }

    /**
     * Negative positions such as NO_POSITION count as belonging to no group, so callers need not
     * check them.
     */
    private String label(int position) {
        return position < 0 ? null : callback.getGroupLabel(position);
    }

    /**
     * A row starts a group when it has a label and is at position 0 or differs from the row
     * before: labels A, A, B make positions 0 and 2 starts. A row with a null label never starts
     * one, so it gets no gap.
     */
    private boolean isFirstInGroup(int position) {
        String label = label(position);
        return label != null && (position == 0 || !label.equals(label(position - 1)));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) outRect.top = floatingBarHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The paints are set on each pass so setter changes show on the next redraw; a
        // labelTextColorRes of 0 means dark grey, anything else is resolved as a colour resource.
        backgroundPaint.setColor(floatingBackgroundColor);
        textPaint.setTextSize(labelTextSize);
        textPaint.setFakeBoldText(fakeBoldText);
        textPaint.setColor(labelTextColorRes == 0 ? Color.DKGRAY : ContextCompat.getColor(context, labelTextColorRes));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String label = label(position);
            if (label == null) continue;
            int top;
            // The first child carries the floating bar: its normal place just above the row,
            // clamped to 0 so it stays pinned at the top while the group scrolls.
            if (i == 0) {
                top = Math.max(0, child.getTop() - floatingBarHeight);
                // next is null when no row follows, so the last row of the list also pushes its
                // bar up. When the following row is in another group and this row's bottom has
                // risen above the bar height, the bar is made to end at that bottom: height 38 and
                // bottom 20 give a top of -18.
                String next = position + 1 < state.getItemCount() ? label(position + 1) : null;
                if (!label.equals(next) && child.getBottom() < floatingBarHeight) top = child.getBottom() - floatingBarHeight;
            } else if (isFirstInGroup(position)) {
                top = child.getTop() - floatingBarHeight;
            } else {
                continue;
            }
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + floatingBarHeight, backgroundPaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // The baseline centres the font box in the bar: with top 0, height 38, font top -12
            // and bottom 3 it is (38 - 3 + 12) / 2 = 23.5.
            c.drawText(label, parent.getPaddingLeft() + titleMarginStart, top + (floatingBarHeight - metrics.bottom - metrics.top) / 2f, textPaint);
        }
    }

    public boolean getFakeBoldText() { return fakeBoldText; }

    public void setFakeBoldText(boolean fakeBoldText) { this.fakeBoldText = fakeBoldText; }

    public int getTitleMarginStart() { return titleMarginStart; }

    public void setTitleMarginStart(int titleMarginStart) { this.titleMarginStart = titleMarginStart; }

    public int getLabelTextSize() { return labelTextSize; }

    public void setLabelTextSize(int labelTextSize) { this.labelTextSize = labelTextSize; }

    public int getLabelTextColorRes() { return labelTextColorRes; }

    public void setLabelTextColorRes(int labelTextColorRes) { this.labelTextColorRes = labelTextColorRes; }

    public int getFloatingBackgroundColor() { return floatingBackgroundColor; }

    public void setFloatingBackgroundColor(int color) { floatingBackgroundColor = color; }

    public int getFloatingBarHeight() { return floatingBarHeight; }

    public void setFloatingBarHeight(int height) { floatingBarHeight = height; }
}
