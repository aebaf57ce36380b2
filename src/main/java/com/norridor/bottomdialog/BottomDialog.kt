package com.norridor.bottomdialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import org.norridor.common.R

/**
 * A full-width sheet at the bottom of the screen holding the given view, set up as
 * DialogHelper.showBottomDialog sets up its window.
 */
class BottomDialog(view: View) : Dialog(view.context) {

    init {
        setContentView(view)
    }

    override fun show() {
        super.show()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogTheme)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
