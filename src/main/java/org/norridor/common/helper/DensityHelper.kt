/*
 * Converts dp and sp to pixels, with sp following the user's font scale.
 */
package org.norridor.common.helper

import android.content.Context

object DensityHelper {

    /**
     * context must not be null. 16dp at density 3 gives 48f.
     */
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Float = dpValue * context!!.resources.displayMetrics.density

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Float = spValue * context.resources.displayMetrics.scaledDensity
}
