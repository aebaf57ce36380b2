/*
 * Extension helpers for views: they inflate child layouts, give SwitchCompat thumbs and tracks
 * checked and unchecked tint lists, start number and RecyclerView layout animations through
 * NumAnim and RecyclerViewAnim, and pass click checks to AntiShakeUtils.
 */
package org.norridor.common.kxt

import android.content.res.ColorStateList
import android.support.annotation.ColorInt
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.norridor.common.anim.NumAnim
import org.norridor.common.anim.RecyclerViewAnim
import org.norridor.common.util.AntiShakeUtils

/* ====================================  View  ==================================================== */

infix fun ViewGroup.inflate(res: Int): View = LayoutInflater.from(this.context).inflate(res, this, false)


/* ====================================  SwitchCompat  ==================================================== */

fun SwitchCompat.setThumbColor(@ColorInt onColor: Int, @ColorInt offColor: Int) {
    // The first matching state set wins. A checked switch takes onColor, and the empty set matches
    // any state, so every other state falls back to offColor.
    val thumbStates = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(onColor, offColor))
    DrawableCompat.setTintList(thumbDrawable, thumbStates)
}

fun SwitchCompat.setTrackColor(@ColorInt onColor: Int, @ColorInt offColor: Int) {
    val trackStates = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(onColor, offColor))
    // This is the same two-state list as in setThumbColor, applied to the track drawable.
    DrawableCompat.setTintList(trackDrawable, trackStates)
}


/* ====================================  Animation  ==================================================== */

/**
 * running number increment animation
 */
fun TextView.startNumberAnimation(number: Float = try {
    // By default the number is the current text parsed as a float, and text that is not numeric
    // gives 0.
    this.text.toString().toFloat()
} catch (e: NumberFormatException) {
    0f
}, duration: Long = 500, min: Float = 100f) {
    // Only numbers above min animate. With the defaults, text "42" does nothing, while "250" is
    // passed to NumAnim with duration 500.
    if (number > min) {
        NumAnim.startAnim(this, number, duration)
    }
}

/**
 * 布局添加右进入消失动画
 */
fun RecyclerView.runLayoutRightAnimation() {
    RecyclerViewAnim.runLayoutAnimation(this, 0)
}

/**
 * 布局添加左进入消失动画
 */
fun RecyclerView.runLayoutLeftAnimation() {
    RecyclerViewAnim.runLayoutAnimation(this, 1)
}


/* ====================================  other  ==================================================== */

/**
 * anti shake click
 */
fun View.isInvalidClick(): Boolean = AntiShakeUtils.isInvalidClick(this)
