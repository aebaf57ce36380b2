/*
 * Receives Huawei push callbacks and forwards them to PushUtils.msgManager under the "HUAWEI"
 * label. A non-empty token is saved, and pass-through payload bytes are decoded as UTF-8 text and
 * handed on. Open and button-click events cancel the shown notification and show its pushMsg extra
 * as a toast.
 */
package com.renvaria.umeng

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.huawei.hms.support.api.push.PushReceiver
import com.renvaria.PushUtils
import java.nio.charset.Charset

/**
 * 华为推送
 */
class HuaWeiMessageReceiver : PushReceiver() {

    val TAG = "pushGroup_huawei"

    private fun showLog(msg: String) {
        Log.d(TAG, msg)
    }


    override fun onToken(context: Context?, token: String?) {
        if (!token.isNullOrEmpty()) {
            showLog("onToken:::$token")
            PushUtils.msgManager.savePushToken("HUAWEI", token)
        }
    }

    /**
     * Any exception, including a null payload reaching the !! on the next line, is only printed,
     * and the method returns false either way.
     */
    override fun onPushMsg(context: Context?, msg: ByteArray?, bundle: Bundle?): Boolean {
        try {
            val content = String(msg!!, Charset.forName("UTF-8"))
            PushUtils.msgManager.penetrateMessage("HUAWEI", content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
        showLog("onEvent:::")
        if (null != extras) {
            showLog("onEvent:::" + extras.getString("pushMsg"))
        }
        // For open and click events extras must be non-null, since it is dereferenced with !!
        // below.
        if (Event.NOTIFICATION_OPENED == event || Event.NOTIFICATION_CLICK_BTN == event) {
            val notifyId = extras!!.getInt("pushNotifyId", 0)
            // 0 is the getInt default when "pushNotifyId" is absent, and in that case no
            // notification is cancelled.
            if (0 != notifyId) {
                val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(notifyId)
            }
            val content = "--------receive extented notification message: " + extras.getString("pushMsg")
            PushUtils.msgManager.showToast(content)
            showLog(content)
        }
        super.onEvent(context, event, extras)
    }

}
