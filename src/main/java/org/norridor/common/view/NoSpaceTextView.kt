package org.norridor.common.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** A TextView without the extra font padding above and below its text. */
class NoSpaceTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        includeFontPadding = false
    }
}
