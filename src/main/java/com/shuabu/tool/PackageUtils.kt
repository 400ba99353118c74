/*
 * readChannel fetches the raw value and parseChannel replaces a missing or blank one.
 */
package com.shuabu.tool

import android.content.Context
import android.content.pm.PackageManager

/**
 * The release channel, from the manifest's "CHANNEL" meta-data.
 */
object PackageUtils {
    private const val DEFAULT_CHANNEL = "official"

    @JvmStatic
    fun readChannel(context: Context): String? = try {
        // Any meta-data type becomes text, so a number 7 gives "7"; no meta-data bundle gives
        // null.
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Trims first, so null, "" and "  " all give "official".
     */
    @JvmStatic
    fun parseChannel(channel: String?): String = channel?.trim().takeUnless { it.isNullOrEmpty() } ?: DEFAULT_CHANNEL

    @JvmStatic
    fun getCurrentChannelCode(context: Context): String = parseChannel(readChannel(context))
}
