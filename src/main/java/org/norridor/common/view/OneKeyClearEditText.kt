/*
 * Shows a clear icon in the end compound-drawable slot only while the field has focus and text.
 * Both the text watcher and the focus listener refresh that slot, and onTouchEvent reads the slot
 * back to decide whether a release hit the icon.
 */
package org.norridor.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import org.norridor.common.R

/**
 * An EditText with a clear icon at its end while it holds text; a tap on the icon empties it.
 */
class OneKeyClearEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.vector_close)?.apply {
        // Bounds must be set because setCompoundDrawablesRelative draws with the drawable's own
        // bounds; 20 px text gives a 24 px icon.
        val size = (textSize * 1.2f).toInt()
        setBounds(0, 0, size, size)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setOnFocusChangeListener { _, _ -> updateClearIcon() }
    }

    fun clearText() {
        setText("")
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawablesRelative
        // The start, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], if (show) clearIcon else null, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawablesRelative[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingEnd - icon.bounds.width()) {
            // Setting empty text fires the watcher, which then removes the icon.
            clearText()
            return true
        }
        return super.onTouchEvent(event)
    }
}
