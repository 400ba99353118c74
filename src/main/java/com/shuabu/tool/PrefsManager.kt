/*
 * Opens the shuabu_prefs file; a null context throws at the !! in get.
 */
package com.shuabu.tool

import android.content.Context

/**
 * The app's default preferences.
 */
object PrefsManager {
    @JvmStatic
    fun get(context: Context?): SimplePref = SimplePref(context!!, "shuabu_prefs")

    @JvmStatic
    fun prefs(context: Context) = get(context)
}
