/*
 * Shows and hides the soft keyboard through InputMethodManager, for a view or for an activity.
 */
package org.norridor.common.helper

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftInputHelper {

    fun openSoftKeyboard(view: View) {
        // showSoftInput acts on the focused view, so focus comes first.
        view.requestFocus()
        inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeSoftKeyboard(view: View) {
        inputMethodManager(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun closeSoftKeyboard(activity: Activity) {
        // With nothing focused, the decor view still carries the window token to hide by.
        val view = activity.currentFocus ?: activity.window.decorView
        closeSoftKeyboard(view)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
