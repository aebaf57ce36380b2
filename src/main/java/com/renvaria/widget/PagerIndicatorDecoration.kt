/*
 * Draws a row of page dots along the bottom of a paged RecyclerView and highlights the dot of the
 * first visible item. getItemOffsets reserves a band of mIndicatorHeight below each item, and
 * onDrawOver centres the dots in that band. It draws every dot in the inactive colour, then
 * repaints the active one on top. A single Paint with a round cap serves both passes, and each
 * pass sets the colour before drawing.
 */
package com.renvaria.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import org.norridor.common.helper.DensityHelper

/**
 * header 页面的指示器
 */
class PagerIndicatorDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val colorActive = Color.parseColor("#FF999999")
    private val colorInactive = Color.parseColor("#FFDDDDDD")
    private val mInterpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

    /** 指示器高度  */
    private val mIndicatorHeight: Int

    /** 指示器笔刷粗细  */
    private val mIndicatorStrokeWidth: Int

    /**
     * 指示器点的长度
     */
    private val mIndicatorItemLength: Float

    /**
     * 指示点之间的距离
     */
    private val mIndicatorItemPadding: Int
    private val mPaint: Paint = Paint()

    init {
        mIndicatorHeight = DensityHelper.dip2px(context, 16f).toInt()
        mIndicatorStrokeWidth = DensityHelper.dip2px(context, 7f).toInt()
        mIndicatorItemLength = DensityHelper.dip2px(context, 7f)
        mIndicatorItemPadding = DensityHelper.dip2px(context, 7f).toInt()
        mPaint.strokeCap = Paint.Cap.ROUND
        // With a round cap, drawPoint draws a filled dot whose diameter equals this 7dp stroke
        // width.
        mPaint.strokeWidth = mIndicatorStrokeWidth.toFloat()
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemCount = parent.adapter?.itemCount ?: 0
        // center horizontally, calculate width and subtract half from center
        //所有指示点的长度
        val totalLength = mIndicatorItemLength * itemCount
        //指示点之间的距离
        val paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding
        //需要缩进来，所图指示器xStart才会是RecyclerView 的中心位置
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        // Example: 3 items give 3×7dp of dots plus 2×7dp of gaps, 35dp in all, so the row starts
        // (width − 35dp)/2 from the left and ends the same distance from the right.
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2F

        // center vertically in the allotted space
        val indicatorPosY = parent.height - mIndicatorHeight / 2f
        // Dots are centred 8dp above the bottom edge, halfway through the 16dp band from
        // getItemOffsets; the inactive row is drawn first so the highlight paints over it.
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // find active page (which should be highlighted)
        val layoutManager: LinearLayoutManager = parent.layoutManager as LinearLayoutManager?
                ?: return
        // A null layout manager has already returned after the inactive dots are drawn; the first
        // visible item, even one only partly on screen, is the page to highlight.
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // find offset of active page (if the user is scrolling)
        val activeChild = layoutManager.findViewByPosition(activePosition) ?: return
        val left = activeChild.left
        val width = activeChild.width

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        val progress = mInterpolator.getInterpolation(left * -1 / width.toFloat())
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress,
                itemCount)
    }

    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        mPaint.color = colorInactive

        // width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding

        var start = indicatorStartX
        for (i in 0 until itemCount) {
            // draw the point for every item
            c.drawPoint(start + mIndicatorItemLength / 2, indicatorPosY, mPaint)
            // Each step moves one dot length plus one gap, 14dp with the values set in init.
            start += itemWidth
        }
    }

    private fun drawHighlights(c: Canvas, indicatorStartX: Float, indicatorPosY: Float,
                               highlightPosition: Int, progress: Float, itemCount: Int) {
        mPaint.color = colorActive

        // width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        // Example: position 2 starts 2×14dp = 28dp after indicatorStartX, and its dot is drawn at
        // the centre of that slot, 31.5dp.
        val highlightStart = indicatorStartX + itemWidth * highlightPosition
        c.drawPoint(highlightStart + mIndicatorItemLength / 2, indicatorPosY, mPaint)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item gets the same bottom inset, which leaves the band the dots are drawn into.
        outRect.bottom = mIndicatorHeight
    }
}
