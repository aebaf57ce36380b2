/*
 * Settings screen that shows the combined size of three app storage directories, lets the user
 * wipe them, opens the language and about screens, and logs out. Clearing and logout each sit
 * behind a confirmation dialog. Logout calls the server first. Only on success are the stored
 * parameters cleared, the login screen started and the activity manager asked to finish activities
 * with LoginActivity passed in.
 */
package com.renvaria.mine

import android.os.Bundle

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.router.RouterManager

import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import com.renvaria.login.activity.LoginActivity

import kotlinx.android.synthetic.main.activity_settings.*

import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.manager.ActivityManager
import org.norridor.common.util.FileUtils
import org.norridor.common.util.Formatter
import org.norridor.net.base.BaseHttpResponse
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class SettingsActivity:BaseToolbarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initCenterTitle(getString(R.string.settings))
        setBorderEnable(false)

        //缓存的文件目录
        val cacheDirFile = applicationContext.externalCacheDir
        // cacheDir is internal storage, while the other two are on external storage, and Android
        // returns null for them when it is unavailable.
        val internetCacheDirFile = applicationContext.cacheDir
        val fileDirFile = applicationContext.getExternalFilesDir(null)

        //计算文件的长度
        val cacheDirFileLength = FileUtils.getFileLength(cacheDirFile)
        val internetCacheDirFileLength= FileUtils.getFileLength(internetCacheDirFile)
        val filesDirFileLength= FileUtils.getFileLength(fileDirFile)

        // Sizes are summed before formatting, for example 1,048,576 + 2,097,152 + 0 gives
        // 3,145,728, which is formatted once for display.
        val cacheLength = cacheDirFileLength+internetCacheDirFileLength+filesDirFileLength
        tvCache.text = Formatter.formatFileSize(cacheLength)

        llCache.setOnClickListener{
            NotificationHelper.showHintDialog(this@SettingsActivity,getString(R.string.clear_the_cache_or_not))  {
                // Uses the File references captured in onCreate and does not measure again
                // afterwards, so the label is set to a fixed text instead.
                FileUtils.emptyAndDeleteDirectory(cacheDirFile)
                FileUtils.emptyAndDeleteDirectory(internetCacheDirFile)
                FileUtils.emptyAndDeleteDirectory(fileDirFile)
                tvCache.text = "0M"
            }
        }

        llLanguage.setOnClickListener {
            startActivity(LanguageListActivity::class.java)
        }

        tvAbout.setOnClickListener{
            startActivity(AboutActivity::class.java)
        }

        tvExit.setOnClickListener {
            NotificationHelper.showHintDialog(this@SettingsActivity,getString(R.string.log_out_current_account_or_not))  {
                Net.getService<Service>(Service::class.java)
                        .logout()
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<BaseHttpResponse>(){
                            override fun onSuccess(t: BaseHttpResponse) {
                                // Cleanup happens only in onSuccess, so a failed logout request
                                // leaves the stored parameters and current screens in place.
                                BaseParameters.clearParameters()
                                RouterManager.startLoginActivity(this@SettingsActivity)
                                ActivityManager.finishAllActivity(LoginActivity::class.java)
                            }
                        })
            }
        }
    }
}
