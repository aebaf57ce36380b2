package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/** A toolbar menu icon with a red dot at its top end when there is something new. */
class DotMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ActionMenuView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private var dotVisible = false

    fun setDotVisible(visible: Boolean) {
        dotVisible = visible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dotVisible) {
            val radius = 4 * resources.displayMetrics.density
            canvas.drawCircle(width - paddingRight.toFloat(), paddingTop.toFloat(), radius, paint)
        }
    }
}
