package com.shuabu.util

import app.boot.AppInit
import app.user.ExposureTracker

/** The main page's start and each return to it. */
object AppLifecycle {
    fun start() = ExposureTracker.track("app_start", emptyMap())

    /** A new day since the last check posts "date_changed". */
    fun resume() = AppInit.checkDateChange()
}
