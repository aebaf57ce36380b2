/*
 * One shared instance tracks at most one window. enable first drops any previous listener, then on
 * each global layout moves the view up by the keyboard height.
 */
package org.norridor.common.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps a view (an input bar at the bottom) above the soft keyboard while enabled.
 */
class KeyboardUtil private constructor() {

    private var decorView: View? = null
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun enable(contentView: View, activity: Activity) {
        disable()
        val decor = activity.window.decorView
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
            val keyboardHeight = decor.rootView.height - visible.bottom
            // A gap over a fifth of the root height counts as a keyboard: with a 2000px root and
            // visible bottom at 1200, 800 exceeds 400 and the view moves up 800px; a 120px gap
            // gives 0.
            contentView.translationY = if (keyboardHeight > decor.rootView.height / 5) -keyboardHeight.toFloat() else 0f
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        decorView = decor
        listener = layoutListener
    }

    fun disable() {
        listener?.let { decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        decorView = null
        listener = null
    }

    companion object {
        private val instance = KeyboardUtil()

        fun getInstance(): KeyboardUtil = instance
    }
}
