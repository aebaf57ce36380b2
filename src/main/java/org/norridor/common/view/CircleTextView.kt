/*
 * Paints a filled pill behind the centred text, then lets the TextView draw the text over it. The
 * pill is twice radius tall. Its width grows with the text after the first character, measured
 * with mTextPaint, which is kept at the view's text size for that purpose.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import org.norridor.common.R
import org.norridor.common.helper.DensityHelper

/**
 * Introduction:圆形text
 */

class CircleTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attributeSet, defStyleAttr) {
    private var mRectPaint: Paint
    private var mTextPaint: Paint
    var radius = 0f

    init {
        val padding = DensityHelper.dip2px(context, 12f).toInt()
        setPadding(padding, padding, padding, padding)
        radius = DensityHelper.dip2px(context, 8f)
        mTextPaint = Paint()
        mTextPaint.color = Color.WHITE
        mTextPaint.textSize = textSize
        mRectPaint = Paint()
        mRectPaint.color = ContextCompat.getColor(context, R.color.Color_LibCommon_FF6379)
        mRectPaint.style = Paint.Style.FILL
        mRectPaint.isAntiAlias = true
        gravity = Gravity.CENTER
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        // textSize is read back in pixels, while super.setTextSize takes sp, so the measuring
        // paint matches the text that is drawn.
        mTextPaint.textSize = textSize
    }

    override fun onDraw(canvas: Canvas) {
        val text = text
        if (text != null && text.isNotEmpty()) {
            val w = width
            val h = height

            // the first character fits inside the round ends; only the rest widens the rect
            val textLength = mTextPaint.measureText(text, 1, text.length)
            // Example: for "12" only "2" is measured, say 9px, so the rect is 19px wider than a
            // circle. A single character measures 0 and gives a circle of diameter 2 * radius.
            val rectWidth = if (textLength > 0) textLength + 10 else textLength

            val left = w / 2 - radius - rectWidth / 2
            val top = h / 2 - radius
            val right = w / 2 + radius + rectWidth / 2
            val bottom = h / 2 + radius
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, mRectPaint)
        }
        super.onDraw(canvas)
    }
}
