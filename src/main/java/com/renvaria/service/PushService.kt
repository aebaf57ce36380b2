/*
 * Turns a push message delivered by the Umeng SDK into a local notification. The intent's "body"
 * extra is parsed as JSON into a UMessage, and its after_open value decides which scheme URI the
 * notification targets.
 */
package com.renvaria.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.renvaria.NotificationUtils
import com.umeng.message.UmengMessageService
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class PushService : UmengMessageService() {

    val INDEX_ACTIVITY="xgscheme://com.renvaria/notify"
    val WEB_ACTIVITY="xgscheme://com.renvaria/web"

    override fun onMessage(context: Context, intent: Intent) {
        Log.e("PushService","PushService run")
        val message = intent.getStringExtra("body")
        val uMessage = UMessage(JSONObject(message))
        // Only "go_url" passes the message URL, with the web scheme; any other after_open value
        // passes null and the notify scheme.
        if("go_url" == uMessage.after_open){
            NotificationUtils(context).sendNotificationChat(uMessage.title,uMessage.text,uMessage.url,WEB_ACTIVITY)
        }else{
            NotificationUtils(context).sendNotificationChat(uMessage.title,uMessage.text,null,INDEX_ACTIVITY)
        }

    }
}
