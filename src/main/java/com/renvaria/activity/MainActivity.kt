/*
 * Launch screen that starts InitService, waits 1500 ms and then opens the next screen. On the
 * first launch that is the guide (SplashActivity); on later launches it is the index screen. A
 * stored flag decides which, and the pending delayed task is bound to this activity's lifetime.
 */
package com.renvaria.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import co.rendara.base.router.RouterManager
import com.renvaria.R
import kotlinx.android.synthetic.main.activity_main.*
import org.norridor.common.activity.CommonActivity
import com.renvaria.core.helper.SharedPreferencesHelper
import org.norridor.common.kxt.startActivity

/**
 * 功能说明: 启动页
 */
class MainActivity : CommonActivity() {

    companion object {
        private const val FIRST_LAUNCH_KEY = "first_launch"
    }

    private val launchHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //不是任务栈的根界面时直接关闭
        if (!isTaskRoot) {
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        iv_launcher_en.visibility = View.GONE
        startService(Intent(this@MainActivity, InitService::class.java))

        // The next screen opens after 1500 ms, then this screen finishes; leaving this screen
        // before then (onDestroy) cancels it.
        launchHandler.postDelayed(Runnable {

            //首次启动时进入引导页，否则直接进入首页
            if (SharedPreferencesHelper.getBoolean(this@MainActivity, FIRST_LAUNCH_KEY, true)) {
                // The flag defaults to true, so a missing value counts as a first launch. It is
                // set to false right after the guide is started, so later launches go straight to
                // the index.
                startActivity(SplashActivity::class.java)
                SharedPreferencesHelper.putBoolean(this@MainActivity, FIRST_LAUNCH_KEY, false)
            } else {
                RouterManager.startIndexActivity(this)
            }

            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit)
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, including the delayed launch, so nothing
        // opens after this screen is gone.
        launchHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
