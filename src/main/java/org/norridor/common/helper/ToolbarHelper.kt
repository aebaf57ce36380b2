/*
 * Builds text buttons for toolbar menus. The blue button is a new TextView added into the
 * LinearLayout that serves as the action view of R.id.menu_item in R.menu.menu_layout. The plain
 * text button reuses the TextView action view from R.menu.menu_textview and hands it to the second
 * builderTextBtn overload, which applies all the styling and the click handler. Sizes given in dp
 * go through DensityHelper.dip2px and are truncated to whole pixels.
 */
package org.norridor.common.helper

import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ActionMenuView
import android.widget.LinearLayout
import android.widget.TextView
import org.norridor.common.R
import org.norridor.common.kxt.isInvalidClick

object ToolbarHelper {

    fun builderBlueBgBtn(menuInflater: MenuInflater, menu: Menu,
                         btnText: String, action: () -> Unit): View {
        // The action view of R.id.menu_item must be a LinearLayout, or the cast below throws; the
        // new button is appended to it as a child.
        menuInflater.inflate(R.menu.menu_layout, menu)
        val menuItem: MenuItem = menu.findItem(R.id.menu_item)
        val mainLayout = menuItem.actionView as LinearLayout
        val context = mainLayout.context
        val mDetailTextView = TextView(context)
        mDetailTextView.text = btnText
        val textPaint = mDetailTextView.paint
        textPaint.isFakeBoldText = true // 加粗
        mDetailTextView.background = ContextCompat.getDrawable(
                context, R.drawable.selector_button_blue_26dp)
        mDetailTextView.setTextColor(context.resources.getColor(R.color.Color_LibCommon_FFFFFF))
        mDetailTextView.textSize = 14f
        // Vertical padding is 6dp and horizontal padding is 15dp, each converted to pixels and
        // truncated.
        val vertical = DensityHelper.dip2px(context, 6f).toInt()
        val horizontal = DensityHelper.dip2px(context, 15f).toInt()
        mDetailTextView.setPadding(horizontal, vertical, horizontal, vertical)
        val params = ActionMenuView.LayoutParams(ActionMenuView.LayoutParams.WRAP_CONTENT,
                ActionMenuView.LayoutParams.WRAP_CONTENT)
        // Only a right margin, 19dp, is set, which spaces the button from the toolbar's edge.
        params.setMargins(0, 0, DensityHelper.dip2px(context, 19f).toInt(), 0)
        mDetailTextView.layoutParams = params
        // Clicks that isInvalidClick rejects are dropped, so action only runs for clicks that pass
        // that check.
        mDetailTextView.setOnClickListener {
            if (!it.isInvalidClick()) {
                action()
            }
        }
        mainLayout.addView(mDetailTextView)
        // The returned view lets the caller change the button later, for example its text or
        // enabled state.
        return mDetailTextView
    }

    fun builderTextBtn(menuInflater: MenuInflater, menu: Menu,
                       btnText: String, color: Int, action: (View) -> Unit) {
        menuInflater.inflate(R.menu.menu_textview, menu)
        val menuItem = menu.findItem(R.id.menu_item)
        // If the item is missing or its action view is not a TextView, this cast throws.
        val mDetailTextView = menuItem?.actionView as TextView
        val horizontal = DensityHelper.dip2px(mDetailTextView.context, 20f).toInt()
        builderTextBtn(mDetailTextView, btnText, color, horizontal, action)
    }

    /**
     * paddingH is used directly as pixels, while the 10dp vertical padding is converted here.
     * color is passed straight to setTextColor as a color value, not a resource id. Unlike the
     * blue button, every click reaches action, with this TextView as its argument.
     */
    fun builderTextBtn(textView: TextView, btnText: String, color: Int, paddingH: Int, action: (View) -> Unit) {
        val context = textView.context
        textView.text = btnText
        val textPaint = textView.paint
        textPaint.isFakeBoldText = true // 加粗
        textView.setTextColor(color)
        textView.textSize = 14f
        val vertical = DensityHelper.dip2px(context, 10f).toInt()
        textView.setPadding(paddingH, vertical, paddingH, vertical)
        textView.setOnClickListener {
            action(textView)
        }
    }

}
