/*
 * Receives Xiaomi push callbacks. A successful "register" result stores the first command argument
 * as the regId and saves it as the "Xiaomi" push token. Pass-through content is handed to
 * PushUtils.msgManager. Notification arrival and click only record the description in mMessage,
 * and a click is also logged. The fields keep state only on this receiver instance between its
 * callbacks.
 */
package com.renvaria.umeng

import android.content.Context
import android.util.Log
import com.renvaria.PushUtils
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米推送
 */
class XiaoMiMessageReceiver : PushMessageReceiver() {
    val TAG = "pushGroup_xiaomi"

    /**
     * Assigned only when a register command returns result code 0.
     */
    private  var mRegId: String? = null

    /**
     * Overwritten by every message callback with either the description or the pass-through
     * content.
     */
    private  var mMessage: String? = null

    private  var mTopic: String? = null

    private  var mAlias: String? = null

    private  var mUserAccount: String? = null

    private  var mStartTime: String? = null

    private  var mEndTime: String? = null

    private  var mResultCode: Long = -1

    private  var mReason: String? = null

    private  var mCommand: String? = null


    private fun showLog(msg: String) {
        Log.d(TAG, msg)
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        super.onCommandResult(context, message)
    }

    /**
     * 接收通知的回调
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        // Notification callbacks keep the description, and pass-through messages keep the content
        // (and hand it to MessageManager).
        mMessage = message!!.description
    }

    /**
     * 点击通知后动作的回调
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        mMessage = message!!.description
        showLog("onNotificationMessageArrived:" + "mMessage:" + mMessage)
    }

    /**
     * 接收透传消息的回调
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        mMessage = message!!.content
        // Content is forced non-null, so a pass-through message with null content throws before it
        // reaches the manager.
        PushUtils.msgManager.penetrateMessage("Xiaomi", mMessage!!)
    }


    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        val command = message!!.command
        // The regId is the first command argument; a null or empty argument list leaves it null.
        val arguments = message.commandArguments
        //注册返回的mRegId
        var mRegId: String? = if (arguments != null && arguments.size > 0) {
            arguments[0]
        } else {
            null
        }
        if (arguments != null && arguments.size > 1) {
            val arg1 = arguments[1]
        }
        //小米推送注册成功回调
        if ("register" == command) {
            // Only a "register" command with result code 0 stores the id. Saving forces it
            // non-null, so a success with no arguments throws at the save.
            if (message.resultCode == 0L) {
                this.mRegId = mRegId
                PushUtils.msgManager.savePushToken("Xiaomi", this.mRegId!!)
                showLog(this.mRegId!!)
            }
        }
    }

    override fun onRequirePermissions(context: Context?, permissions: Array<String>?) {
        super.onRequirePermissions(context, permissions)
    }


}
