package org.norridor.common.helper

import android.view.View

object ViewHelper {

    /** Moves the view's content below the status bar that the activity draws under. */
    fun fitsSystemWindows(view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + StatusBarHelper.getStatusBarHeight(view.context),
            view.paddingRight, view.paddingBottom)
    }
}
