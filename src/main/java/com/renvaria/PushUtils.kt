/*
 * Sets up push handling at application start. It first stores the MessageManager singleton built
 * from the application context. Then it initialises Umeng push through UmengConfig when the
 * manufacturer matches one of the listed constants. Any other manufacturer gets no push
 * initialisation.
 */
package com.renvaria

import android.app.Application
import android.content.Context
import android.util.Log

import com.renvaria.umeng.UmengConfig

object PushUtils {
    /**
     * Reading this before initPush has run throws UninitializedPropertyAccessException.
     */
    lateinit var msgManager: MessageManager //用于处理推送的消息
        private set

    fun initPush(application: Application, method: () -> Unit) {
        msgManager = MessageManager.getInstance(application)
        Log.d("pushGroup","phoneType:${OSPushUtil.getMobileType()}")
        // OSPushUtil.UMENG is the constant "umeng", so each listed branch's check passes and calls
        // initUmengPush. Only the else branch skips it.
        when (OSPushUtil.getMobileType()) {
            OSPushUtil.XIAO_MI -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.LETV -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.OPPO -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.VIVO -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.MEIZU -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.ULONG -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.SAMSUNG -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            OSPushUtil.HUAWEI -> {
                if (OSPushUtil.UMENG == "umeng") {
                    initUmengPush(application)
                }
            }
            else -> {
            }
        }
    }

    private fun initUmengPush(context: Context) {
        UmengConfig.initUmPush(context)
    }

}
