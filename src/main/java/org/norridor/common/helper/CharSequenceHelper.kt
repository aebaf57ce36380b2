/*
 * Wraps text in a SpannableString with one span over its whole length, for colour, absolute pixel
 * size or bold.
 */
package org.norridor.common.helper

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

object CharSequenceHelper {

    /**
     * Null text gives an empty string, whose span covers nothing.
     */
    fun setColor(charSequence: CharSequence?, color: Int, flags: Int = 34): SpannableString =
        SpannableString(charSequence ?: "").apply { setSpan(ForegroundColorSpan(color), 0, length, flags) }

    /** @param size the text size in pixels */
    fun setSize(charSequence: CharSequence, size: Int): CharSequence =
        SpannableString(charSequence).apply { setSpan(AbsoluteSizeSpan(size), 0, length, 34) }

    fun setBold(charSequence: CharSequence): SpannableString =
        SpannableString(charSequence).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, 34) }
}
