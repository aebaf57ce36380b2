/*
 * Draws the load-more footer for a SmartRefreshLayout: a grey arrow that flips as the user pulls
 * up, and a spinning progress icon shown while loading. The layout drives it through three
 * callbacks: onStateChanged turns or hides the arrow, onStartAnimator shows and spins the progress
 * view, and onFinish stops and hides it again. Once setNoMoreData(true) is called, the arrow is
 * hidden and all three callbacks skip their work until the flag is cleared.
 */
package com.renvaria.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.ArrowDrawable
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.scwang.smartrefresh.layout.internal.ProgressDrawable
import com.renvaria.R

class IconLoadMoreFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : InternalAbstract(context, attrs, defStyleAttr), RefreshFooter {

    /**
     * Returned from onFinish as the finish delay; nothing in this class changes it from 500.
     */
    private var mFinishDuration = 500
    private val mProgressView: ImageView
    private val mArrowView: ImageView
    /**
     * While true the footer stays static: no arrow, no spinner, and onFinish reports 0.
     */
    private var mNoMoreData: Boolean = false

    //<editor-fold desc="RefreshFooter">

    init {
        View.inflate(context, R.layout.icon_footer, this)

        mArrowView = findViewById(R.id.iv_arrow)
        val mArrowDrawable = ArrowDrawable()
        mArrowDrawable.setColor(Color.parseColor("#B3B3B3"))
        mArrowView.setImageDrawable(mArrowDrawable)

        mProgressView = findViewById(R.id.iv_progress)
        val animationDrawable = ProgressDrawable()
        animationDrawable.setColor(Color.parseColor("#B3B3B3"))
        mProgressView.setImageDrawable(animationDrawable)
        // A null interpolator makes the fallback spin in onStartAnimator run at constant speed.
        mProgressView.animate().interpolator = null

        // The layout preview shows the spinner alone; at runtime the arrow shows and the spinner
        // stays hidden until loading starts.
        if (isInEditMode) {
            mArrowView.visibility = View.GONE
        } else {
            mProgressView.visibility = View.GONE
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // The visibility check keeps a repeated call from restarting an animation that is already
        // running.
        if (!mNoMoreData && mProgressView.visibility != View.VISIBLE) {
            mProgressView.visibility = View.VISIBLE
            val drawable = mProgressView.drawable
            if (drawable is Animatable) {
                (drawable as Animatable).start()
            } else {
                // Fallback for a drawable that is not Animatable: 36000 degrees over 100000 ms is
                // 100 turns in 100 s, one turn per second.
                mProgressView.animate().rotation(36000f).duration = 100000
            }
        }
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        if (mNoMoreData) return 0
        val drawable = mProgressView.drawable
        if (drawable is Animatable) {
            if ((drawable as Animatable).isRunning) {
                (drawable as Animatable).stop()
            }
        } else {
            // Zero duration snaps the fallback spin back to 0 degrees at once.
            mProgressView.animate().rotation(0f).duration = 0
        }
        mProgressView.visibility = View.GONE
        return mFinishDuration
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData
            if (noMoreData) {
                mArrowView.visibility = View.GONE
            } else {
                mArrowView.visibility = View.VISIBLE
            }
        }
        return true
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (mNoMoreData) return

        // At rest and while pulling up, the arrow sits at 180 degrees; ReleaseToLoad turns it to 0
        // to show that letting go will load, and loading or refreshing hides it.
        when (newState) {
            RefreshState.None -> {
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(180f)
            }
            RefreshState.PullUpToLoad -> mArrowView.animate().rotation(180f)
            RefreshState.Loading, RefreshState.LoadReleased -> mArrowView.visibility = View.GONE
            RefreshState.ReleaseToLoad -> mArrowView.animate().rotation(0f)
            RefreshState.Refreshing -> mArrowView.visibility = View.GONE
            else -> {
            }
        }
    }
    //</editor-fold>

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels pending arrow and spinner animations and stops a running drawable, so nothing
        // keeps animating after the view leaves the window.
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
}
