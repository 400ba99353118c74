/*
 * Shares one Gson instance for writing and reading JSON.
 */
package com.shuabu.tool

import com.google.gson.Gson

object JsonUtil {
    @JvmField
    val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /** Null for blank or malformed JSON. */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            // Any parse failure is logged with the input text and turned into null, never thrown.
            LogUtil.e("JsonUtil", "bad json: $json", e)
            null
        }
    }
}
