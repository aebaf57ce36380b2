package org.norridor.common.view

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet

/** A check box that a tap does not toggle: its owner sets isChecked or calls toggle(). */
class DecoupledCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    override fun performClick(): Boolean {
        callOnClick()
        return true
    }
}
