/*
 * Sets up the push channels: Xiaomi registration with its app id and key, Huawei registration, and
 * Umeng initialization. initUmPush turns on SDK logging, initializes UMConfigure with the app key,
 * the "Umeng" channel, the phone device type and the message secret, then registers the device
 * with PushAgent. On success the device token is saved through PushUtils.msgManager under "umeng";
 * on failure the whole initUmPush call is run again ten seconds later. Incoming message intents
 * are then routed to PushService.
 */
package com.renvaria.umeng

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import com.renvaria.PushUtils
import com.renvaria.service.PushService
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.xiaomi.MiPushRegistar

object UmengConfig {

    private const val UM_APPKEY = "YOUR_UMENG_APPKEY"

    private const val UM_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
    private const val XIAOMI_ID = "YOUR_XIAOMI_APP_ID"
    private const val XIAOMI_KEY = "YOUR_XIAOMI_APP_KEY"
    public const val TAG = "pushGroup_umeng"
    private fun showLog(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * 小米
     */
    fun initXiaoMi(context: Context) {
        MiPushRegistar.register(context, XIAOMI_ID, XIAOMI_KEY)
    }

    /**
     * 华为
     */
    fun initHuaWei(context: Application) {
        HuaWeiRegister.register(context);
    }

    /**
     * 友盟
     */
    fun initUmPush(context: Context) {
        /**
         * 设置组件化的Log开关
         */
        UMConfigure.setLogEnabled(true)
        /**
         * 完整初始化
         * 第一个参数是当前上下文context、
         * 第二个参数AppKey、
         * 第三个参数Channel、
         * 第四个参数是设备类型，UMConfigure.DEVICE_TYPE_PHONE为手机
         * 第五个参数是Push推送业务的secret
         */
        UMConfigure.init(context, UM_APPKEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, UM_SECRET)
        /**
         * 注册推送服务，失败时10秒后重试
         */
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                // The token is forced non-null with !!, so a success callback with a null token
                // throws instead of saving.
                PushUtils.msgManager.savePushToken("umeng", deviceToken!!)
            }

            override fun onFailure(code: String?, desc: String?) {
                // Handler() binds to the Looper of the thread running this callback. Because the
                // retry repeats all of initUmPush, each new failure schedules another attempt,
                // with no limit on the count.
                Handler().postDelayed({
                    initUmPush(context)
                }, 10000)
                showLog("onFailure::$code  ---  $desc")
            }
        })
        //推送消息交给PushService处理
        mPushAgent.setPushIntentServiceClass(PushService::class.java)

    }


}
