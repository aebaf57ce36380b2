/*
 * Shows an about screen with a centered title, no toolbar border, and a label joining the app
 * name, the letter V and the installed version name with no spaces between them.
 */
package com.renvaria.mine

import android.os.Bundle
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import kotlinx.android.synthetic.main.activity_about.*
import org.norridor.common.util.ApplicationUtils

class AboutActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        initCenterTitle(getString(R.string.about))

        setBorderEnable(false)

        tvAppVersion.text = getString(R.string.app_name) + "V" + ApplicationUtils.getAppVersionName(this)
    }


}
