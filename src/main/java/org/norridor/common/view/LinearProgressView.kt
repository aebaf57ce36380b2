/*
 * Draws a rounded grey track and, over it, a blue bar whose width follows primaryRate; setting the
 * rate clamps it and redraws.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A horizontal bar filled to primaryRate percent. */
class LinearProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E5E5E5") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#0094FF") }

    var primaryRate: Float = 0f
        set(value) {
            // Clamping keeps the bar inside the track: 150 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
        // Half the height as corner radius gives round ends; at width 200 and rate 25 the bar ends
        // at x 50.
        canvas.drawRoundRect(0f, 0f, width * primaryRate / 100f, height.toFloat(), radius, radius, progressPaint)
    }
}
