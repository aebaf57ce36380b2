/*
 * An ImageView that draws a drawable over its image: after super.onDraw paints the image, the
 * stored foreground is drawn stretched to the view's full size. Its bounds are set when it is
 * assigned and again on each size change.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Description：这是一个带前景的ImageView，可以设置alpha的图片，蒙层是alpha的图片
 */

class ForegroundImageView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mForeground: Drawable? = null

    override fun setForeground(foreground: Drawable) {
        // If this runs before layout, width and height are 0, so the bounds stay empty until
        // onSizeChanged.
        mForeground = foreground
        // 边界跟随视图的实际尺寸，尺寸变化时在 onSizeChanged 中更新
        mForeground?.setBounds(0, 0, this.width, this.height)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mForeground?.setBounds(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 画前景
        mForeground?.draw(canvas)
    }
}
