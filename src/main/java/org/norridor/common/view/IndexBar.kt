/*
 * A vertical letter strip for jumping through a list. onMeasure sizes it from the letters' glyph
 * bounds, onSizeChanged gives each letter an equal slot, and onDraw centres each letter in its
 * slot. A touch move maps its y to a letter and passes it to the listener. The default listener,
 * installed in the constructor, shows the letter in the hint TextView and scrolls the
 * LinearLayoutManager to the first source item whose tag equals it. That listener dereferences the
 * hint view with !!, so setHintTextView must come before any touch. When a layout manager is set,
 * setSourceData must come before any move.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.norridor.common.R
import java.util.Arrays

class IndexBar : View {

    companion object {
        /**
         * Default letters; I, O, U and V are not in the list.
         */
        private val INDEX_STRING = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "J",
                "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z")
    }

    /**
     * Pixels added to each letter's text height when measuring the needed height.
     */
    private val mTextMargin = 20
    private val mIndexBounds = Rect()
    private val mPaint: Paint

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Height of one letter slot in pixels. It is used both to place letters and to turn a touch y
     * into an index.
     */
    private var mGapHeight: Int = 0
    /**
     * Background shown while pressed, from the pressBackground attribute; it stays 0, which is
     * transparent, when that attribute is absent.
     */
    private var mPressBackground: Int = 0

    private var indexData: List<String> = Arrays.asList(*INDEX_STRING)
    private var sourceData: List<IndexBar.Data>? = null

    private var listener: OnIndexPressedListener? = null
    private var mHintTextView: TextView? = null
    private var mLinearLayoutManager: LinearLayoutManager? = null

    /**
     * Only tag is read in this file; getPosByTag compares it with the pressed letter.
     */
    class Data(var name: String?) {
        var pyName: String? = null
        var tag: String? = null
    }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attributeSet, defStyleAttr) {

        // Defaults when the attributes are absent: text size 14 and black text.
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.IndexBar, defStyleAttr, 0)
        val count = a.indexCount
        var textSize = 14
        var textColor = Color.BLACK
        (0 until count)
                .map {
                    a.getIndex(it)
                }
                .forEach {
                    when (it) {
                        R.styleable.IndexBar_textSize -> {
                            textSize = a.getDimensionPixelSize(it, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), this.resources.displayMetrics).toInt())
                        }
                        R.styleable.IndexBar_pressBackground -> {
                            mPressBackground = a.getColor(it, 0)
                        }
                        R.styleable.IndexBar_textColor -> {
                            textColor = a.getColor(it, textColor)
                        }
                    }
                }
        a.recycle()
        mPaint = Paint()
        mPaint.textSize = textSize.toFloat()
        mPaint.color = textColor
        setListener(object : OnIndexPressedListener {
            override fun onPressed(position: Int, letter: String) {
                mHintTextView!!.visibility = View.VISIBLE
                mHintTextView!!.text = letter
                if (mLinearLayoutManager != null) {
                    val position2 = getPosByTag(letter)
                    mLinearLayoutManager!!.scrollToPositionWithOffset(position2, 0)
                }
            }

            override fun up() {
                mHintTextView!!.visibility = View.GONE
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        var width = 0
        var height = 0
        mIndexBounds.set(0, 0, 0, 0)
        var textWidth = 0
        var textHeight = 0

        for (i in indexData.indices) {
            val text = indexData[i]
            mPaint.getTextBounds(text, 0, text.length, mIndexBounds)
            textWidth = Math.max(mIndexBounds.width(), textWidth)
            // Each letter's height is the tallest glyph plus the 20px margin; the width is the
            // widest glyph with no margin. Example: 22 letters with a 30px tallest glyph need 22 *
            // 50 = 1100px.
            textHeight = Math.max(mIndexBounds.height() + mTextMargin, textHeight)
        }

        val needWidth = textWidth
        val needHeight = indexData.size * textHeight
        // AT_MOST caps the need at the offered size, EXACTLY takes the offered size, and
        // UNSPECIFIED takes the need.
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> {
                width = Math.min(needWidth, widthSize)
            }
            View.MeasureSpec.EXACTLY -> {
                width = widthSize
            }
            View.MeasureSpec.UNSPECIFIED -> {
                width = needWidth
            }
        }

        when (heightMode) {
            View.MeasureSpec.AT_MOST -> {
                height = Math.min(needHeight, heightSize)
            }
            View.MeasureSpec.EXACTLY -> {
                height = heightSize
            }
            View.MeasureSpec.UNSPECIFIED -> {
                height = needHeight
            }
        }
        this.setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        mWidth = w
        mHeight = h
        // Each letter gets an equal slot of the padded height. indexData must not be empty or this
        // divides by zero. The slot is recomputed on a size change and by setIndexData.
        mGapHeight = (mHeight - paddingBottom - paddingTop) / indexData.size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paddingTop = paddingTop
        mIndexBounds.set(0, 0, 0, 0)
        for (i in indexData.indices) {
            val text = indexData[i]
            mPaint.getTextBounds(text, 0, text.length, mIndexBounds)
            val metrics = mPaint.fontMetrics
            // fontMetrics.top is negative, so the baseline at slot top + sh puts the middle of the
            // font's top-to-bottom extent at the slot's centre. Example: a slot of 50, top -30 and
            // bottom 8 give sh = (50 - 8 + 30) / 2 = 36.
            val sh = ((mGapHeight - metrics.bottom - metrics.top) / 2).toInt()
            canvas.drawText(text, (mWidth / 2 - mIndexBounds.width() / 2).toFloat(), (i * mGapHeight + paddingTop + sh).toFloat(), mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The pressed background set on DOWN is cleared again.
                setBackgroundColor(Color.TRANSPARENT)
                if (listener != null) {
                    listener!!.up()
                }
            }
            // DOWN only highlights the bar; no letter is reported until the first MOVE, so a tap
            // without movement just ends in up().
            MotionEvent.ACTION_DOWN -> setBackgroundColor(mPressBackground)
            MotionEvent.ACTION_MOVE -> {
                // Example: with paddingTop 0 and a slot of 50, y = 130 gives index 2, which is
                // "C". Touches above the first slot or below the last are clamped to it.
                var position = ((event.y - paddingTop) / mGapHeight).toInt()
                if (position < 0) {
                    position = 0
                } else if (position > indexData.size - 1) {
                    position = indexData.size - 1
                }
                if (listener != null) {
                    listener!!.onPressed(position, indexData[position])
                }
            }
            else -> if (listener != null) {
                listener!!.up()
            }
        }

        // Returning true, including for DOWN, keeps the MOVE and UP events of the gesture coming
        // to this view.
        return true
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    fun setHintTextView(hintTextView: TextView): IndexBar {
        this.mHintTextView = hintTextView
        return this
    }

    fun setLinearLayoutManager(linearLayoutManager: LinearLayoutManager): IndexBar {
        this.mLinearLayoutManager = linearLayoutManager
        return this
    }

    fun setSourceData(sourceData: List<Data>): IndexBar {
        this.sourceData = sourceData
        return this
    }


    /**
     * Linear scan that returns the first index whose tag equals the letter. It returns -1 for an
     * empty letter or no match, and throws if sourceData was never set.
     */
    private fun getPosByTag(letter: String): Int {
        if (TextUtils.isEmpty(letter)) {
            return -1
        }
        (0 until sourceData!!.size)
                .filter { letter == sourceData!![it].tag }
                .forEach { return it }
        return -1
    }

    /**
     * The slot height follows the new count at once, and the bar is measured and drawn again.
     */
    fun setIndexData(indexData: List<String>) {
        this.indexData = indexData
        // Uses the last size seen in onSizeChanged; before the first layout mHeight is 0, so the
        // slot is 0 until then.
        mGapHeight = (mHeight - paddingBottom - paddingTop) / indexData.size
        requestLayout()
        invalidate()
    }

    /**
     * Replaces the default listener from the constructor, so the hint and scroll behaviour are
     * then up to the caller.
     */
    fun setListener(listener: OnIndexPressedListener) {
        this.listener = listener
    }

    interface OnIndexPressedListener {
        fun onPressed(position: Int, letter: String)
        fun up()
    }
}
