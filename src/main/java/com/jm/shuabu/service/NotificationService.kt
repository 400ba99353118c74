/*
 * A show of false cancels the notification with that state's id. A show of true builds the
 * notification and posts it under the same id, so a repeat post replaces it. The tap intent
 * carries the state's url, id, type, activity name and category to MainActivity as extras.
 */
package com.jm.shuabu.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.jm.shuabu.R
import com.jm.shuabu.app.MainActivity
import com.jm.shuabu.notify.data.NotificationState

/** Posts (show) or removes the app's standing notification; a tap opens MainActivity with its jump url. */
object NotificationService {
    private const val CHANNEL = "resident"

    @Suppress("DEPRECATION")
    fun start(show: Boolean, state: NotificationState, context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // No channel or intent is built when hiding.
        if (!show) return manager.cancel(state.id)
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("jump_url_from_notification_service", state.url)
            .putExtra("notification_id_str", state.id.toString())
            .putExtra("message_type", state.messageType)
            .putExtra("activity_name", state.activityName)
            .putExtra("category", state.category)
        // API 26 and up needs a channel before it posts. Recreating an existing channel does not
        // fail, so every post can call this.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, state.title, NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(context, CHANNEL)
        } else Notification.Builder(context)
        // The id is used as the request code, so each notification id keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras on a repost. FLAG_IMMUTABLE is required from API
        // 31.
        val tap = PendingIntent.getActivity(
            context, state.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // setOngoing keeps it from being swiped away, so only a call with show false removes it.
        manager.notify(
            state.id, builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(state.title)
                .setContentText(state.content).setContentIntent(tap).setOngoing(true).build()
        )
    }
}
