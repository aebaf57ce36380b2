/*
 * Separates RecyclerView rows with a line under each one. A callback decides per adapter position
 * whether a row is a group row; group rows get the group drawable, other rows the optional
 * dividing line. getItemOffsets reserves that drawable's intrinsic height below the row, and
 * onDraw paints the same drawable into the gap, so both passes must pick the same drawable for a
 * position.
 */
package org.norridor.common.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupDecoration extends RecyclerView.ItemDecoration {

    /**
     * 分割线
     */
    private Drawable mDividingLine;

    /**
     * 分割线
     */
    private Drawable mGroupLine;

    /**
     * 分割线距离左边的距离
     */
    private int mDividerMarginStart = 0;

    private Paint mPaint;

    private DecorationCallback mDecorationCallback;

    /**
     * groupLine is used without a null check for every group row. The dividing line stays null
     * until setDividingLine is called, and non-group rows then get no gap.
     */
    public GroupDecoration(Drawable groupLine, DecorationCallback decorationCallback) {
        mDecorationCallback = decorationCallback;
        this.mGroupLine = groupLine;
        mPaint = new Paint();
        mPaint.setColor(Color.LTGRAY);
    }

    public void setDividingLine(Drawable dividingLine) {
        this.mDividingLine = dividingLine;
    }

    public void setGroupLine(Drawable groupLine) {
        this.mGroupLine = groupLine;
    }

    /**
     * Moves only the dividing line's left edge, in pixels; group lines span the full padded width.
     */
    public void setDividerMarginStart(int dividerMarginStart) {
        this.mDividerMarginStart = dividerMarginStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        // NO_POSITION gets no bottom gap.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // 只在底部画一条分割线
        // left 和 right 还没确定，这里就不设置
        int decorationHeight = 0;
        // Example: with a 4 px group line and a 1 px dividing line, a group row gets a 4 px bottom
        // gap and other rows 1 px. With no dividing line set, other rows get 0.
        if (mDecorationCallback.isGroup(itemPosition)) {
            // 分组
            decorationHeight = mGroupLine.getIntrinsicHeight();
        } else {
            // 普通分割线
            if (mDividingLine != null) {
                decorationHeight = mDividingLine.getIntrinsicHeight();
            }
        }
        outRect.bottom = decorationHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        drawDividerLine(c, parent, left, right, childSize);
    }

    /**
     * 绘制分割线
     */
    private void drawDividerLine(Canvas c, RecyclerView parent, int left, int right, int childSize) {
        // The loop stops one short of the child count, so the last attached child gets no line
        // drawn in its gap.
        for (int i = 0; i < childSize - 1; i++) {
            View childView = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(childView);
            // Children without an adapter position are skipped because the callback needs one.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // The line starts below the child's bottom margin, at the top of the gap reserved in
            // getItemOffsets.
            int dividerTop = childView.getBottom() + params.bottomMargin;

            // 监测是否是分组
            if (mDecorationCallback.isGroup(position)) {
                // 分组线
                int dividerBottom = dividerTop + mGroupLine.getIntrinsicHeight();
                mGroupLine.setBounds(left, dividerTop, right, dividerBottom);
                mGroupLine.draw(c);

            } else {
                // 普通分割线
                if (mDividingLine == null) {
                    continue;
                }
                int dividerBottom = dividerTop + mDividingLine.getIntrinsicHeight();
                // Example: with left padding 16 and margin start 72, a dividing line starts at
                // x=88, while a group line starts at 16.
                mDividingLine.setBounds(left + mDividerMarginStart, dividerTop, right, dividerBottom);
                mDividingLine.draw(c);
            }
        }
    }

    public interface DecorationCallback {
        boolean isGroup(int position);
    }
}
