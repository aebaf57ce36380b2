/*
 * Reads the display width in pixels from the context's resources.
 */
package org.norridor.common.helper

import android.content.Context

object ScreenHelper {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
