/*
 * Turns push events into app actions: notifications, pass-through messages and push tokens. Each
 * public method packs its arguments into a Message with a code and posts it to a
 * WeakReferenceHandler. handleMessage later runs on that handler's thread and dispatches by code.
 * A notification becomes a deep-link URI. A token is stored in BaseParameters and announced on
 * EventBus. A pass-through body is forwarded to PushService. One shared instance comes from
 * getInstance.
 */
package com.renvaria

import android.content.Context
import android.content.Intent
import android.os.Message
import android.util.Log

import co.rendara.base.event.MessageEvent

import com.renvaria.core.parameters.BaseParameters
import com.renvaria.service.PushService

import org.greenrobot.eventbus.EventBus

class MessageManager(private var context: Context) : WeakReferenceHandler.Callback {
    /**
     * Message codes: each sender sets one of these, and handleMessage switches on the same values.
     */
    private val MESSAGE_SAVE_TOKEN = 1002
    private val MESSAGE_PENETRATE = 1003
    private val MESSAGE_SHOW_TOAST = 1000
    private val MESSAGE_SHOW_NOTIFICATION = 1001
    /**
     * Holds this manager only weakly, so queued messages do not keep it reachable.
     */
    private var weakReferenceHandler: WeakReferenceHandler<MessageManager>? = null

    init {
        weakReferenceHandler = WeakReferenceHandler(this)
    }

    /**
     * Base deep-link URI; handleMessage appends the notification's query string to it.
     */
    val INDEX_ACTIVITY = "xgscheme://com.renvaria/notify"

    companion object {

        private var messageManager: MessageManager? = null

        /**
         * The query keys are the values "msgId", "title" and "content", not the constant names.
         */
        const val EXTRA_PUSHTYPE = "msgId"//推送的类型
        const val EXTRA_ORDERID = "title"
        const val EXTRA_CARTYPE = "content"


        /**
         * Uses double-checked locking. The first call's context is kept, and later calls get the
         * same instance whatever context they pass.
         */
        fun getInstance(context: Context): MessageManager {

            if (messageManager == null) {
                synchronized(MessageManager::class.java) {
                    if (messageManager == null) {
                        messageManager = MessageManager(context)
                    }
                }
            }
            return messageManager!!
        }
    }


    /**
     * Each branch casts msg.obj and reads list entries by index, so the order must match the list
     * built by the matching sender method.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MESSAGE_SHOW_TOAST -> {
                val content = msg.obj as String
            }

            MESSAGE_SHOW_NOTIFICATION -> {
                val messages = msg.obj as ArrayList<String>
                val title = messages[0]
                val text = messages[1]
                val pushType = messages[2]
                val orderId = messages[3]
                val carType = messages[4]
                val pushTypestr = if (pushType.isNullOrEmpty()) "" else "&$EXTRA_PUSHTYPE=$pushType"
                val orderIdstr = if (orderId.isNullOrEmpty()) "" else "&$EXTRA_ORDERID=$orderId"
                val carTypestr = if (carType.isNullOrEmpty()) "" else "&$EXTRA_CARTYPE=$carType"

                val notificationUtils =
                    NotificationUtils(context)
                notificationUtils.sendNotificationChat(title, text, null, INDEX_ACTIVITY + (pushTypestr + orderIdstr + carTypestr).replaceFirst("&", "?"))

            }
            MESSAGE_SAVE_TOKEN -> {
                val tokens = msg.obj as ArrayList<String>
                val ospType = tokens[0]
                val token = tokens[1]

                // The token is stored before the event is posted, so subscribers reacting to
                // ON_POST_PUSH_TOKEN can read it from BaseParameters.
                BaseParameters.pushToken = token
                EventBus.getDefault().post(
                    MessageEvent("ON_POST_PUSH_TOKEN")
                )
            }

            MESSAGE_PENETRATE -> {
                val messages = msg.obj as ArrayList<String>
                val type = messages[0]
                val message = messages[1]
                // A vendor channel's pass-through message is the push message JSON: the app's
                // push service shows it, as for the Umeng channel.
                context.startService(Intent(context, PushService::class.java).putExtra("body", message))
            }
        }
    }

    fun showToast(content: String) {
        val msg = Message()
        msg.what = MESSAGE_SHOW_TOAST
        msg.obj = content
        weakReferenceHandler?.sendMessage(msg)
    }

    /**
     * Packs title, text, pushType, orderId and carType in that order; the nullable three become
     * empty query parts when null or empty.
     */
    fun showNotification(title: String, text: String, pushType: String?, orderId: String?, carType: String?) {
        val msg = Message()
        msg.what = MESSAGE_SHOW_NOTIFICATION
        msg.obj = arrayListOf(title, text, pushType, orderId, carType)
        Log.d("MessageManager", "showNotification : title:$title  text:$text   pushType:$pushType  orderId:$orderId  carType:$carType")
        weakReferenceHandler?.sendMessage(msg)
    }

    fun penetrateMessage(type: String, msg: String) {
        val msgs = Message()
        msgs.what = MESSAGE_PENETRATE
        msgs.obj = arrayListOf(type, msg)
        Log.d("MessageManager", "penetrateMessage : type:$type  msg:$msg")
        weakReferenceHandler?.sendMessage(msgs)
    }

    /**
     * Logs only the channel type, not the token itself.
     */
    fun savePushToken(type: String, token: String) {
        val msg = Message()
        msg.what = MESSAGE_SAVE_TOKEN
        msg.obj = arrayListOf(type, token)
        Log.d("MessageManager", "savePushToken : type:$type")
        weakReferenceHandler?.sendMessage(msg)

    }
}
