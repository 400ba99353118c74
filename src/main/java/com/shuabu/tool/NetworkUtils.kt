/*
 * Names the active network's kind in one lower-case word.
 */
package com.shuabu.tool

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** "wifi", "mobile", another connected type's name in lower case, or "none". */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun networkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // No active network, or one not yet connected, returns "none".
        if (info == null || !info.isConnected) return "none"
        // Any other type falls back to its type name lowered, so ETHERNET becomes ethernet.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> info.typeName.lowercase()
        }
    }
}
