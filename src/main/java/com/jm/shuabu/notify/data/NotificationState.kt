package com.jm.shuabu.notify.data

import app.boot.AppInit
import com.jm.shuabu.R

/** What the app's standing notification shows, and where a tap on it leads. */
class NotificationState(
    val id: Int,
    val title: String,
    val content: String,
    val url: String,
    val messageType: String,
    val activityName: String = "",
    val category: String = ""
) {
    companion object {
        /** The standing notification: a tap opens the task tab. */
        fun current() = AppInit.context.let {
            NotificationState(1, it.getString(R.string.app_name), it.getString(R.string.notification_content), "/zuanzuan/fragment/zuanzuan", "resident")
        }
    }
}
