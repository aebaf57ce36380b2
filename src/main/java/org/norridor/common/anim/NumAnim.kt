/*
 * Animates a number in a TextView, counting up from zero.
 */
package org.norridor.common.anim

import android.animation.ValueAnimator
import android.widget.TextView

object NumAnim {

    /** Counts the text up from 0 to number. */
    fun startAnim(textView: TextView, number: Float, duration: Long) {
        ValueAnimator.ofFloat(0f, number).apply {
            this.duration = duration
            addUpdateListener {
                val value = it.animatedValue as Float
                // A whole target shows whole numbers, else two decimals in the default locale:
                // counting to 12.5 ends at 12.50.
                textView.text = if (number % 1f == 0f) value.toInt().toString() else String.format("%.2f", value)
            }
        }.start()
    }
}
