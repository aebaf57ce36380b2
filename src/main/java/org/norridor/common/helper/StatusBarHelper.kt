/*
 * Status bar helpers: the bar's height from the system dimen, a transparent bar with content laid
 * out beneath it, a solid colour, and dark or light icons.
 */
package org.norridor.common.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarHelper {

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the system resource is not found.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Lays the content out under a transparent status bar. */
    fun setStatusBarTransparent(activity: Activity) {
        val window = activity.window
        // statusBarColor takes effect only without the translucent flag and with
        // DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // ORs in the layout flags so the existing ones are kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setWindowStatusBarColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    /** Dark status bar text (for light backgrounds) when black is true. */
    fun setStatusBarBlackTextMode(activity: Activity, black: Boolean) {
        // The light status bar flag exists from API 23 on; before that nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (black)
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
