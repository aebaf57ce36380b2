/*
 * Paints a header bar across the top of a RecyclerView that stays put while rows scroll, because
 * onDrawOver draws it at y=0 over the children on every frame. getItemOffsets pushes the first
 * adapter item down by the bar height so that the item does not start hidden under the bar. The
 * bar uses the background drawable when one is set, and otherwise a rectangle filled with the
 * paint colour, which is light grey by default.
 */
package org.norridor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.norridor.common.helper.DensityHelper;

/**
 * Recyclerview 列表头部
 */
public class HeadDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private Paint mPaint;

    /**
     * 头部的高度
     */
    private int mLabelHeight;

    private Drawable bgDrawable;

    public HeadDecoration(Context context) {
        mContext = context;
        // The default height is 24 passed through DensityHelper.dip2px and truncated to int.
        // setFloatingBarHeight replaces it with a raw pixel value.
        mLabelHeight = (int) DensityHelper.dip2px(context, 24);

        mPaint = new Paint();
        mPaint.setColor(Color.LTGRAY);
    }

    public void setFloatingBarHeight(int labelHeight) {
        mLabelHeight = labelHeight;
    }

    public void setFloatingBackgroundColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * 使用颜色资源设置背景色
     *
     * @param color color res
     */
    public void setFloatingBarBackgroundColorRes(int color) {
        mPaint.setColor(ContextCompat.getColor(mContext, color));
    }

    public void setBgDrawableRes(int resId) {
        // Once set, this drawable takes precedence over the paint colour in onDrawOver.
        bgDrawable = mContext.getDrawable(resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int pos = parent.getChildAdapterPosition(view);

        if (pos < 0) {
            return;
        }

        // Only position 0 gets the top offset, so the space is reserved once at the start of the
        // list, not above each row.
        if (pos == 0) {
            // 第一项，防止重叠
            outRect.top = mLabelHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // 判断是否为 LinearLayoutManager
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;

        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // A negative position means no item is visible, for example with an empty adapter, and
        // then no bar is drawn.
        if (position < 0) return;

        float fromX = parent.getPaddingLeft();
        float toX = parent.getWidth() - parent.getPaddingRight();
        if (bgDrawable != null) {
            bgDrawable.setBounds((int) fromX, 0, (int) toX, mLabelHeight);
            bgDrawable.draw(c);
        } else {
            c.drawRect(fromX, 0, toX, mLabelHeight, mPaint);
        }
    }
}
