/*
 * Replays a slide-and-fade entrance for every row of a RecyclerView, from the side chosen by
 * direction.
 */
package org.norridor.common.anim

import android.support.v7.widget.RecyclerView
import android.view.animation.AnimationSet
import android.view.animation.AlphaAnimation
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation

object RecyclerViewAnim {

    /** @param direction 0 slides the items in from the right, 1 from the left */
    fun runLayoutAnimation(recyclerView: RecyclerView, direction: Int) {
        // Before the first layout the width is 0, so rows slide in from 300px instead.
        val width = recyclerView.width.toFloat().takeIf { it > 0 } ?: 300f
        val animation = AnimationSet(true).apply {
            addAnimation(TranslateAnimation(if (direction == 0) width else -width, 0f, 0f, 0f))
            addAnimation(AlphaAnimation(0f, 1f))
            duration = 300
        }
        // Each row starts 0.15 of the 300ms duration, 45ms, after the row before it.
        recyclerView.layoutAnimation = LayoutAnimationController(animation, 0.15f)
        // The refresh makes every row lay out again, which is what the scheduled layout animation
        // plays on.
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }
}
