/*
 * Lets the user pick Chinese, English or automatic language with radio buttons and applies the
 * choice by recreating every other open activity and closing this one.
 */
package com.renvaria.mine

import android.os.Bundle
import android.widget.CompoundButton
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.context.AppContextWrapper
import com.renvaria.R
import kotlinx.android.synthetic.main.activity_language_list.*
import org.norridor.common.manager.ActivityManager

class LanguageListActivity : BaseToolbarActivity(), CompoundButton.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_language_list)

        initCenterTitle(getString(R.string.choose_a_language))

        setBorderEnable(false)
    }

    override fun onStart() {
        super.onStart()

        // Any stored code other than zh or en, including none, shows as automatic.
        when (AppContextWrapper.getLanguage()) {
            "zh" -> rbChinese.isChecked = true
            "en" -> rbEnglish.isChecked = true
            else -> rbAuto.isChecked = true
        }

        // Listeners are attached after the initial check so that restoring the saved choice does
        // not set the language and recreate activities.
        rbAuto.setOnCheckedChangeListener(this)
        rbChinese.setOnCheckedChangeListener(this)
        rbEnglish.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the button becoming checked acts; an uncheck event is ignored.
        if (isChecked) {
            // Each radio button's tag holds its language code
            AppContextWrapper.setLanguage((buttonView.tag as String).toString())
            ActivityManager.recreateAllActivityWithout(this)
            finish()
        }
    }

}
