/*
 * Draws a 300-degree ring gauge: a faint full-length track, then a blurred shadow arc and a solid
 * arc that both sweep progress percent of it. progress is clamped to 0..100, and each setter
 * invalidates so the next onDraw uses the new values. init puts the view on a software layer so
 * the shadow's BlurMaskFilter is rendered.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import org.norridor.common.R
import org.norridor.common.helper.DensityHelper

class CircularArcProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val bgPaint = Paint()
    private val progressPaint = Paint()
    private val shadowPaint = Paint()

    private var strokeWidth = DensityHelper.dip2px(context, 10f)
    private var padding = strokeWidth
    /**
     * With the 10dp stroke, the track oval is inset padding + offset = 15dp from each edge.
     * Because a stroke is centred on its path, its outer edge sits 10dp in, which leaves room for
     * the blur.
     */
    private var offset = padding / 2

    var progress: Int = 0
        set(value) {
            // Example: 150 becomes 100 and -5 becomes 0.
            field = if (value < 0) 0 else if (value > 100) 100 else value
            invalidate()
        }

    init {
        bgPaint.color = ContextCompat.getColor(context, R.color.Color_LibCommon_999999)
        bgPaint.alpha = 64
        bgPaint.isAntiAlias = true
        bgPaint.strokeCap = Paint.Cap.ROUND
        bgPaint.strokeWidth = strokeWidth
        bgPaint.style = Paint.Style.STROKE

        progressPaint.color = ContextCompat.getColor(context, R.color.Color_LibCommon_0094FF)
        progressPaint.isAntiAlias = true
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.strokeWidth = strokeWidth
        progressPaint.style = Paint.Style.STROKE

        shadowPaint.isAntiAlias = true
        shadowPaint.strokeCap = Paint.Cap.ROUND
        //画笔宽度
        shadowPaint.strokeWidth = strokeWidth
        shadowPaint.style = Paint.Style.STROKE
        //阴影
        shadowPaint.maskFilter = BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL)
        shadowPaint.color = ContextCompat.getColor(context, R.color.Color_LibCommon_660094FF)

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width
        // Angles run clockwise from 3 o'clock, so starting at 120 and sweeping 300 leaves a
        // 60-degree gap centred at the bottom. The sweep is progress * 3, so 40 gives 120 degrees.
        // The shadow oval is inset only padding + offset / 2, so it sits slightly outside the
        // progress arc.
        val h = height
        //背景
        canvas.drawArc(padding + offset, padding + offset, (w - padding - offset).toFloat(), (h - padding - offset).toFloat(), 120f, 300f, false, bgPaint)

        //阴影
        canvas.drawArc(padding + offset / 2, padding + offset / 2, (w - padding - offset / 2).toFloat(), (h - padding - offset / 2).toFloat(), 120f, progress * 300 / 100f, false, shadowPaint)

        //当前进度
        canvas.drawArc(padding + offset, padding + offset, (w - padding - offset).toFloat(), (h - padding - offset).toFloat(), 120f, progress * 300 / 100f, false, progressPaint)
    }

    // The project row's ring (ProjectAdapter): the rate (0..100) and the colours of the track, the
    // progress arc and its shadow.
    fun setProgressRate(rate: Float) {
        // toInt truncates, so 99.9 becomes 99 before the progress setter clamps it.
        progress = rate.toInt()
    }

    fun setProgressBackgroundColor(color: Int) {
        // Paint.setColor also sets alpha, so this colour's own alpha replaces the 64 set in init.
        bgPaint.color = color
        invalidate()
    }

    fun setProgressRateColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        shadowPaint.color = color
        shadowPaint.alpha = 102
        invalidate()
    }

}
