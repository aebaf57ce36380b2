/*
 * Posts one notification per push message on the "push" channel; tapping it fires a view intent
 * for the given URI, limited to this app's package and carrying the message's url. On Android O
 * and later the channel is created before each post, because a notification without a registered
 * channel is not shown there.
 */
package com.renvaria

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat

/**
 * Shows a push message as a notification; a tap opens the link it carries (uri, e.g.
 * xgscheme://com.renvaria/web) with the message's url as the extra "url".
 */
class NotificationUtils(private val context: Context) {

    companion object {
        private const val CHANNEL_ID = "push"
    }

    fun sendNotificationChat(title: String?, text: String?, url: String?, uri: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The current time cut to Int is both the notification id and the PendingIntent request
        // code. Each message therefore gets its own slot and its own pending intent, instead of
        // updating the last one's "url" extra.
        val id = System.currentTimeMillis().toInt()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(context.packageName)
                .putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .build()
        manager.notify(id, notification)
    }
}
