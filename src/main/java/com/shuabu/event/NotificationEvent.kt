package com.shuabu.event

/** Posted when the user taps the app's notification with this id. */
class NotificationEvent(val notificationId: Int)
