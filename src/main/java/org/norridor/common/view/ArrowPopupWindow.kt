package org.norridor.common.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A menu popup holding the given view, dropped down from the view it is shown at.
 */
class ArrowPopupWindow(contentView: View?) : PopupWindow(contentView,
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        elevation = 8f
    }

    fun show(anchor: View, xOff: Int, yOff: Int) {
        showAsDropDown(anchor, xOff, yOff)
    }

    fun requestLayout() {
        contentView?.requestLayout()
        if (isShowing) update()
    }
}
