/*
 * Reads the screen height in pixels from the app's display metrics.
 */
package com.shuabu.util

import app.boot.AppInit

object ScreenUtil {
    fun getScreenHeight(): Int = AppInit.context.resources.displayMetrics.heightPixels
}
