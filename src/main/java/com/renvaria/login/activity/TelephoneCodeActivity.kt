/*
 * Shows a searchable, letter-indexed list of international dialing codes and lets the user pick
 * one. The full list is loaded once for the current app language and wrapped in CountryCodeModel
 * before it goes to TelCodeAdapter. Each change to the search text filters that same list again
 * and replaces the adapter's data. Tapping a row stores the chosen code in
 * BaseParameters.countryPhoneCode, posts an event and closes the screen.
 */
package com.renvaria.login.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.event.MessageEvent
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.R
import com.renvaria.login.adapter.CountryCodeModel
import com.renvaria.login.adapter.TelCodeAdapter
import kotlinx.android.synthetic.main.module_login_activity_telephone_code.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.util.TelephoneCodeUtils
import org.norridor.common.widget.DefaultTextWatcher
import org.greenrobot.eventbus.EventBus

class TelephoneCodeActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_login_activity_telephone_code)
        val title = getString(R.string.international_telephone_area_code)
        initCenterTitle(title)
        setBorderEnable(false)
        setNavigationIcon(R.drawable.ic_close_16dp)


        indexableLayout.layoutManager = LinearLayoutManager(this)
        indexableLayout.setStickyEnable(false)
        val adapter = TelCodeAdapter(this)
        adapter.setOnItemContentClickListener { view, currentPosition, originalPosition, entity ->
            BaseParameters.countryPhoneCode = entity.tel
            EventBus.getDefault().post(MessageEvent("on_country_code_changed"))
            finish()
        }
        indexableLayout.adapter = adapter

        // This full list stays the source for every search, so a shorter query after a longer one
        // widens the results again instead of narrowing already filtered data.
        val list = TelephoneCodeUtils.getTelephoneCodeList(this, AppContextWrapper.appLanguageExactly).map { CountryCodeModel(it) }
        adapter.setDatas(list)

        // Filter by name or pinyin as the search text changes
        etSearch.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (list.filter {
                    // contains is case-sensitive, and an empty query matches every entry, so
                    // clearing the field restores the whole list. Entries whose pinyin is null can
                    // match only by name.
                    it.name.contains(s) || (it.pinyin?.contains(s) == true)
                }).apply {
                    adapter.setDatas(this)
                }
            }
        })

        indexableLayout.setCompareMode(2)

        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(this, R.color.Color_LibBase_Divider))
        indexableLayout.showAllLetter(false)

        indexableLayout.overlayView.also {
            val bg = getDrawable(R.drawable.ic_bubble)
            it.background = bg
            it.textSize = 24f
            it.gravity = Gravity.CENTER_VERTICAL
            // The bubble is padded 16dp on its left only and placed 29dp in from the end edge.
            it.setPadding(DensityHelper.dip2px(this, 16f).toInt(), 0, 0, 0)
            val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            params.rightMargin = DensityHelper.dip2px(this, 29f).toInt()
            params.gravity = Gravity.END
            it.layoutParams = params
            // Shifts the overlay vertically by half the bubble drawable's intrinsic height. For
            // example, a 60 px bubble is offset by 30 px.
            indexableLayout.setOverlayOffsetByY(bg.intrinsicHeight / 2)
        }


    }


}
