package org.norridor.common.util

import android.view.View

object AntiShakeUtils {

    private const val INTERVAL = 500L

    /** True for a second click on the same view within half a second. */
    fun isInvalidClick(view: View): Boolean {
        val now = System.currentTimeMillis()
        val last = view.getTag(view.id) as? Long
        view.setTag(view.id, now)
        return last != null && now - last < INTERVAL
    }
}
