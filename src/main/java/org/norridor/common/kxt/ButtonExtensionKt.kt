/*
 * Keeps a button's enabled state tied to a predicate evaluated as text changes.
 */
package org.norridor.common.kxt

import android.widget.Button
import android.widget.TextView
import org.norridor.common.widget.DefaultTextWatcher

inline fun Button.enable(et: TextView, crossinline method: () -> Boolean) {
    et.addTextChangedListener(object : DefaultTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The predicate runs on every text change. The button's state stays untouched until
            // the first change.
            this@enable.isEnabled = method()
        }
    })
}
