/*
 * Clips the drawn image to a rounded rectangle the size of the view, rebuilding the path from the
 * current width and height on each draw.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/** An ImageView with rounded corners. */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val path = Path()
    /**
     * 6 dp in pixels; at a density of 2 the corners get a 12 px radius.
     */
    private val radius = 6 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        // The save and restore pair keeps the clip from applying to anything drawn on this canvas
        // after the image.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
