/*
 * Draws the pull-to-refresh header for a SmartRefreshLayout: a grey arrow that turns as the user
 * pulls down, and a spinning progress icon shown while refreshing. onStateChanged rotates or hides
 * the arrow, onReleased and onStartAnimator show and start the spinner, and onFinish stops and
 * hides it, returning mFinishDuration. The chainable setFinishDuration changes that returned
 * value.
 */
package com.renvaria.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.ArrowDrawable
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.scwang.smartrefresh.layout.internal.ProgressDrawable
import com.renvaria.R

class IconRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : InternalAbstract(context, attrs, defStyleAttr), RefreshHeader {

    /**
     * Milliseconds returned from onFinish; 500 unless setFinishDuration sets another value.
     */
    private var mFinishDuration = 500
    private val mProgressView: ImageView
    private val mArrowView: ImageView

    //<editor-fold desc="RefreshHeader">

    init {
        View.inflate(context, R.layout.icon_header, this)

        mArrowView = findViewById(R.id.ivArrow)
        val mArrowDrawable = ArrowDrawable()
        mArrowDrawable.setColor(Color.parseColor("#B3B3B3"))
        mArrowView.setImageDrawable(mArrowDrawable)

        mProgressView = findViewById(R.id.ivProgress)
        val animationDrawable = ProgressDrawable()
        animationDrawable.setColor(Color.parseColor("#B3B3B3"))
        mProgressView.setImageDrawable(animationDrawable)
        // A null interpolator makes the fallback rotation in onStartAnimator linear.
        mProgressView.animate().interpolator = null

        // In the layout preview only the spinner shows; at runtime only the arrow shows until
        // refreshing starts.
        if (isInEditMode) {
            mArrowView.visibility = View.GONE
        } else {
            mProgressView.visibility = View.GONE
        }
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // The arrow points at 0 degrees while pulling and turns to 180 at ReleaseToRefresh; it is
        // hidden once refreshing or loading begins, and ReleaseToTwoLevel turns it back to 0.
        when (newState) {
            RefreshState.None -> {
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(0f)
            }
            RefreshState.PullDownToRefresh -> {
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(0f)
            }
            RefreshState.Refreshing, RefreshState.RefreshReleased -> mArrowView.visibility = View.GONE
            RefreshState.ReleaseToRefresh -> mArrowView.animate().rotation(180f)
            RefreshState.ReleaseToTwoLevel -> mArrowView.animate().rotation(0f)
            RefreshState.Loading -> mArrowView.visibility = View.GONE
            else -> {
            }
        }
    }

    override fun onReleased(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Starts the spinner as soon as the finger lifts; if onStartAnimator is called afterwards,
        // its visibility check makes that second call do nothing.
        onStartAnimator(layout, height, maxDragHeight)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        if (mProgressView.visibility != View.VISIBLE) {
            mProgressView.visibility = View.VISIBLE
            val drawable = mProgressView.drawable
            if (drawable is Animatable) {
                (drawable as Animatable).start()
            } else {
                // Without an Animatable drawable, 36000 degrees over 100000 ms spins the icon one
                // turn per second for 100 seconds.
                mProgressView.animate().rotation(36000f).duration = 100000
            }
        }
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        val drawable = mProgressView.drawable
        if (drawable is Animatable) {
            if ((drawable as Animatable).isRunning) {
                (drawable as Animatable).stop()
            }
        } else {
            // Snaps the fallback rotation back to 0 with no animation, so the next refresh starts
            // upright.
            mProgressView.animate().rotation(0f).duration = 0
        }

        mProgressView.visibility = View.GONE
        return mFinishDuration
    }
    //</editor-fold>

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels both views' pending animations and stops a running drawable, so none keep
        // running once the header is detached.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            mArrowView.animate().cancel()
            mProgressView.animate().cancel()
        }
        val drawable = mProgressView.drawable
        if (drawable is Animatable) {
            val animationDrawable = drawable as Animatable
            if (animationDrawable.isRunning) {
                animationDrawable.stop()
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 操作方法                                                                   //
    ///////////////////////////////////////////////////////////////////////////

    //<editor-fold desc="操作方法">

    fun setFinishDuration(delay: Int): IconRefreshHeader {
        // Returns this so the call can be chained; the new delay applies from the next onFinish.
        this.mFinishDuration = delay
        return this
    }

    //</editor-fold>
}
