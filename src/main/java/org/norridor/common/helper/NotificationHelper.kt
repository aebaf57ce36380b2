/*
 * Builds and shows support-library AlertDialogs: confirm/cancel prompts, a three-choice dialog,
 * and single-line and three-line text-entry dialogs. The public showSimpleDialog overloads each
 * fill in defaults (no title or icon, a light gray cancel color, a library blue confirm color) and
 * pass them down to one private builder that creates, shows, widens and styles the dialog. Button
 * colors and text sizes are changed only after show(), because AlertDialog creates its buttons
 * when the dialog is first shown. The text-entry dialogs pass the typed text back through
 * OnEditTextDialogPositiveClickListener.
 */
package org.norridor.common.helper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import org.norridor.common.R
import org.norridor.common.view.OneKeyClearEditText

/**
 * Stateless singleton. Every method builds views and shows windows, so callers must run on a
 * thread that can touch the UI.
 */
object NotificationHelper {
    /**
     * Receives the dialog and the EditText content as a String at the moment the positive button
     * is clicked.
     */
    interface OnEditTextDialogPositiveClickListener {
        fun onClick(dialog: DialogInterface, text: String)
    }

    /**
     * Shows a confirm/cancel prompt with localized button texts. The cancel button has no
     * listener, so clicking it only dismisses the dialog. The lambda ignores the dialog and button
     * arguments.
     */
    fun showHintDialog(context: Context, message: CharSequence, onPositiveClickListener: () -> Unit): AlertDialog {
        val confirmText = context.getString(R.string.confirm)
        val cancelText = context.getString(R.string.cancel)
        return showSimpleDialog(context, message, confirmText, DialogInterface.OnClickListener { dialog, which -> onPositiveClickListener() }, cancelText, null)
    }

    /**
     * Message-only form. It passes a null title and null icon, uses light gray for the cancel
     * button, and forwards isOver.
     */
    fun showSimpleDialog(context: Context, message: CharSequence, confirmText: CharSequence, onPositiveClickListener: DialogInterface.OnClickListener?, cancelText: CharSequence?, onNegativeClickListener: DialogInterface.OnClickListener?, isOver: Boolean? = false) =
            showSimpleDialog(context, null, null, message, confirmText, onPositiveClickListener, cancelText, Color.LTGRAY, onNegativeClickListener, isOver)

    /**
     * Title-and-icon form with no overlay option. It delegates with the light gray cancel color.
     */
    fun showSimpleDialog(context: Context, title: CharSequence?, icon: android.graphics.drawable.Drawable?, message: CharSequence?, confirmText: CharSequence, onPositiveClickListener: DialogInterface.OnClickListener?, cancelText: CharSequence?, onNegativeClickListener: DialogInterface.OnClickListener?) =
            showSimpleDialog(context, title, icon, message, confirmText, onPositiveClickListener, cancelText, Color.LTGRAY, onNegativeClickListener)

    /**
     * The only overload that takes a confirm color. It places confirmColor before the positive
     * listener, leaves out the icon and uses light gray for cancel.
     */
    fun showSimpleDialog(context: Context, title: CharSequence?, message: CharSequence?, confirmText: CharSequence, @ColorInt confirmColor: Int, onPositiveClickListener: DialogInterface.OnClickListener?, cancelText: CharSequence?, onNegativeClickListener: DialogInterface.OnClickListener?) =
            showSimpleDialog(context, title, null, message, confirmText, confirmColor, onPositiveClickListener, cancelText, Color.LTGRAY, onNegativeClickListener)

    /**
     * Resolves the default confirm color from the library color resource, then calls the private
     * builder.
     */
    fun showSimpleDialog(context: Context, title: CharSequence?, icon: android.graphics.drawable.Drawable?, message: CharSequence?, confirmText: CharSequence, onPositiveClickListener: DialogInterface.OnClickListener?, cancelText: CharSequence?, @ColorInt cancelColor: Int, onNegativeClickListener: DialogInterface.OnClickListener?,
                         isOver: Boolean? = false) = showSimpleDialog(context, title, icon, message, confirmText, ContextCompat.getColor(context, org.norridor.common.R.color.Color_LibCommon_007AFF), onPositiveClickListener, cancelText, cancelColor, onNegativeClickListener,isOver)

    /**
     * Shared builder for every showSimpleDialog overload. It creates the dialog, optionally turns
     * it into an overlay window, shows it, widens it when the context is an Activity, and styles
     * both buttons.
     */
    private fun showSimpleDialog(context: Context, title: CharSequence?, icon: android.graphics.drawable.Drawable?, message: CharSequence?, confirmText: CharSequence?, @ColorInt confirmColor: Int, onPositiveClickListener: DialogInterface.OnClickListener?, cancelText: CharSequence?, @ColorInt cancelColor: Int, onNegativeClickListener: DialogInterface.OnClickListener?,
                                 isOver: Boolean? = false): AlertDialog {
        val builder = AlertDialog.Builder(context)
        // A title is set only when it is non-null and non-empty, so a blank title leaves no empty
        // header.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title)
        if (icon != null) builder.setIcon(icon)
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only the buttons can close it.
        builder
                .setMessage(message)
                .setPositiveButton(confirmText, onPositiveClickListener)
                .setCancelable(false)
        // With a null cancelText no negative button is added. With a null listener, the negative
        // button just dismisses.
        if (cancelText != null)
            builder.setNegativeButton(cancelText, onNegativeClickListener)
        val dialog = builder.create()
        // isOver turns the dialog into an overlay window, so it can appear without an Activity
        // window under it. The window type must be set before show().
        if (isOver == true) {
            // Android O and later requires TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.window.setType((WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
            } else {
                dialog.window.setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            }
        }
        // Shown before the window and buttons are adjusted, because neither the layout nor the
        // buttons exist until then.
        dialog.show()
        (context as? Activity)?.let {
            //获取Dialog的window
            var mdialogWindow = dialog.window;
            //获取屏幕的宽高
            val windowManager = context.windowManager
            val display = windowManager.defaultDisplay   //获取屏幕宽、高度
            // Only an Activity context gives access to the screen size. For other contexts the
            // dialog keeps its default width.
            if (mdialogWindow != null) {
                val adapterParams = mdialogWindow.attributes;    //获取Window重要参数

                if (adapterParams != null) {
                    // Width is 95% of the display width. For example, a 1080 px display gives
                    // (1080 * 0.95).toInt() = 1026 px.
                    adapterParams.width = (display.width * 0.95).toInt()
                    adapterParams.gravity = Gravity.CENTER

                    // The changed attributes take effect only when they are assigned back to the
                    // window.
                    mdialogWindow.attributes = adapterParams;         //将属性设置给窗体
                }
            }
        }
        // Both buttons are styled even when no negative button was added. Text size 14 is in sp.
        setDialogButtonColor(dialog, DialogInterface.BUTTON_NEGATIVE, cancelColor)
        setDialogButtonColor(dialog, DialogInterface.BUTTON_POSITIVE, confirmColor)
        setDialogButtonTextSize(dialog, DialogInterface.BUTTON_NEGATIVE, 14f)
        setDialogButtonTextSize(dialog, DialogInterface.BUTTON_POSITIVE, 14f)
        return dialog
    }

    /**
     * Three-choice dialog: the first choice goes on the positive button, the second on the
     * negative button, and cancel on the neutral button. Unlike showSimpleDialog, it stays
     * cancelable by back key and outside tap.
     */
    fun showDoubleChooseDialog(context: Context, title: String?, message: String, firstChoose: String, secondChoose: String, cancel: String, firstChooseClickListener: DialogInterface.OnClickListener, secondChooseClickListener: DialogInterface.OnClickListener, cancelClickListener: DialogInterface.OnClickListener): AlertDialog {
        val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstChoose, firstChooseClickListener)
                .setNegativeButton(secondChoose, secondChooseClickListener)
                .setNeutralButton(cancel, cancelClickListener)
                .create()
        dialog.show()
        // The two choices are dark gray and the cancel button light gray. All three buttons use
        // 14sp text.
        setDialogButtonColor(dialog, DialogInterface.BUTTON_POSITIVE, Color.DKGRAY)
        setDialogButtonColor(dialog, DialogInterface.BUTTON_NEGATIVE, Color.DKGRAY)
        setDialogButtonColor(dialog, DialogInterface.BUTTON_NEUTRAL, Color.LTGRAY)
        setDialogButtonTextSize(dialog, DialogInterface.BUTTON_POSITIVE, 14f)
        setDialogButtonTextSize(dialog, DialogInterface.BUTTON_NEGATIVE, 14f)
        setDialogButtonTextSize(dialog, DialogInterface.BUTTON_NEUTRAL, 14f)
        return dialog
    }

    /**
     * Empty single-line text dialog with localized confirm/cancel, no message, no hint and no
     * character filter.
     */
    fun showEditTextDialog(context: Context, title: CharSequence?, positiveClickListener: OnEditTextDialogPositiveClickListener?) {
        val confirmText = context.getString(org.norridor.common.R.string.confirm)
        val cancelText = context.getString(org.norridor.common.R.string.cancel)
        showEditTextDialog(context, title, null, confirmText, cancelText,
                null, null, InputType.TYPE_CLASS_TEXT, null,
                positiveClickListener, null)
    }

    /**
     * Same as the empty form, but the field starts with content, which is selected when the field
     * gains focus.
     */
    fun showEditTextDialog(context: Context, title: CharSequence?, content: String, positiveClickListener: OnEditTextDialogPositiveClickListener?) {
        val confirmText = context.getString(R.string.confirm)
        val cancelText = context.getString(R.string.cancel)
        showEditTextDialog(context, title, null, confirmText, cancelText,
                content, null, InputType.TYPE_CLASS_TEXT, null,
                positiveClickListener, null)
    }

    /**
     * Single-line text entry. It builds a padded EditText, shows the dialog, then replaces the
     * button click handlers so that the positive button does not close the dialog by itself. The
     * caller must dismiss it from positiveClickListener.
     */
    fun showEditTextDialog(context: Context, title: CharSequence?, message: CharSequence?, positiveText: String, negativeText: String, content: String? = null, hint: String? = null, inputType: Int = InputType.TYPE_CLASS_TEXT, digits: CharSequence? = null, positiveClickListener: OnEditTextDialogPositiveClickListener?, negativeClickListener: DialogInterface.OnClickListener?): android.support.v7.app.AlertDialog {
        val builder = android.support.v7.app.AlertDialog.Builder(context)

        builder.setCancelable(false)
        var layout: LinearLayout
        val editText = EditText(context)
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.setText(content)
        editText.setHint(hint)
        editText.textSize = 14f
        // Selecting all on focus means typing replaces any prefilled content instead of appending
        // to it.
        editText.setSelectAllOnFocus(true)
        editText.inputType = inputType
        val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        editText.layoutParams = lp

        // When digits is given, only the characters in it can be typed.
        if (digits != null) {
            editText.keyListener = DigitsKeyListener.getInstance(digits.toString())
        }

        layout = LinearLayout(context)

        layout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // The padding values are raw pixels, not dp, so the visible inset changes with screen
        // density.
        layout.setPadding(80, 20, 80, 0)
        layout.addView(editText)

        title?.let {
            if (!TextUtils.isEmpty(it))
                builder.setTitle(it)
        }

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message)

        // The fallback negative action hides the keyboard before dismissing, so the keyboard does
        // not stay open after the dialog closes.
        var mNegativeListener = negativeClickListener
        if (negativeClickListener == null) mNegativeListener = DialogInterface.OnClickListener { dialog, which ->
            SoftInputHelper.closeSoftKeyboard(editText)
            dialog.dismiss()
        }
        // Both buttons are added with null listeners only so that they exist. Their real handlers
        // are attached after show().
        builder.setView(layout)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null)
        val dialog = builder.create()
        dialog.show()
        (context as? Activity)?.let {
            //获取Dialog的window
            var mdialogWindow = dialog.window;
            //获取屏幕的宽高
            val windowManager = context.windowManager
            val display = windowManager.defaultDisplay   //获取屏幕宽、高度
            if (mdialogWindow != null) {
                val adapterParams = mdialogWindow.attributes;    //获取Window重要参数

                if (adapterParams != null) {
                    adapterParams.width = (display.width * 0.95).toInt()
                    adapterParams.gravity = Gravity.CENTER

                    mdialogWindow.attributes = adapterParams;         //将属性设置给窗体
                }
            }
        }
        // Replacing the button's own click listener skips AlertDialog's automatic dismiss. The
        // keyboard is hidden and the text is passed on, but the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(editText)
            positiveClickListener?.onClick(dialog, editText.text.toString())
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            // The !! cannot fail, because mNegativeListener was given a default whenever
            // negativeClickListener was null.
            mNegativeListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
        // Colors the positive button with the library primary color and the negative button light
        // gray. Text sizes are not changed here.
        setDialogDefaultColor(dialog)
        // The keyboard is opened 100 ms later so the dialog window is up and the EditText can take
        // focus. Handler() binds to the calling thread's Looper.
        Handler().postDelayed({
            SoftInputHelper.openSoftKeyboard(editText)
        }, 100)
        return dialog
    }

    /**
     * Three-line text entry with a confirm/cancel pair. It uses the builder's listeners, so
     * confirm passes the text and then the dialog closes. The dialog stays cancelable.
     */
    fun showLongEdittextDialog(context: Context, message: CharSequence?, listener: OnEditTextDialogPositiveClickListener): android.support.v7.app.AlertDialog {
        val mEditText = OneKeyClearEditText(context)
        val mLayout = LinearLayout(context)
        mLayout.layoutParams = ViewGroup.LayoutParams(DensityHelper.dip2px(context, 180f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mEditText.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mEditText.textSize = 14f
        val padH = DensityHelper.dip2px(context, 16f).toInt()
        val padV = DensityHelper.dip2px(context, 10f).toInt()
        // The outer layout uses twice the field's horizontal padding, in dp converted through
        // DensityHelper.
        mLayout.setPadding(padH * 2, padV, padH * 2, padV)
        mEditText.setPadding(padH, padV, padH, padV)
        // Gravity.TOP keeps the text at the top of the box instead of centered vertically.
        mEditText.gravity = Gravity.TOP
        mEditText.background = ContextCompat.getDrawable(context, R.drawable.bg_white_bound_gray_1dp)
        // With equal minLines and maxLines, the field is always three lines high whatever its
        // content.
        mEditText.maxLines = 3
        mEditText.minLines = 3
        mLayout.addView(mEditText)
        val dialog = android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm) { dialog, which ->
                    val text = mEditText.text.toString()
                    listener.onClick(dialog, text)
                }
                .setNegativeButton(R.string.cancel, null)
                .setView(mLayout)
                .create()
        dialog.show()
        return dialog
    }


    /**
     * dialog
     *
     * @param dialog dialog
     * @param which  位置如positive
     * @param size   textSize
     */
    private fun setDialogButtonTextSize(dialog: AlertDialog, which: Int, size: Float): AlertDialog {
        // Fails if the dialog has not been shown yet, because getButton returns null before then.
        // Returns the dialog so calls can be chained.
        val button = dialog.getButton(which)
        button.textSize = size
        return dialog
    }

    /**
     * dialog
     *
     * @param dialog dialog
     * @param which  位置如positive
     * @param color  颜色
     */
    private fun setDialogButtonColor(dialog: AlertDialog, which: Int, color: Int): AlertDialog {
        // Same precondition as setDialogButtonTextSize: the dialog must already be shown.
        val button = dialog.getButton(which)
        button.setTextColor(color)
        return dialog
    }

    /**
     * Used only by the single-line text dialog. The library primary color marks the positive
     * button and light gray the negative one.
     */
    private fun setDialogDefaultColor(dialog: AlertDialog) {
        setDialogButtonColor(dialog, DialogInterface.BUTTON_POSITIVE, ContextCompat.getColor(dialog.context, R.color.Color_LibCommon_Primary))
        setDialogButtonColor(dialog, DialogInterface.BUTTON_NEGATIVE, Color.LTGRAY)
    }

    /**
     * Lets callers recolor a button after one of the show methods has returned; calling it on a
     * dialog that has not been shown fails.
     */
    fun setPositiveButtonColor(dialog: AlertDialog, color: Int): AlertDialog {
        return setDialogButtonColor(dialog, DialogInterface.BUTTON_POSITIVE, color)
    }

    fun setNegativeButtonColor(dialog: AlertDialog, color: Int): AlertDialog {
        return setDialogButtonColor(dialog, DialogInterface.BUTTON_NEGATIVE, color)
    }
}
