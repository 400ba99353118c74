package com.shuabu.tool

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file with typed reads and one put for every stored type.
 */
class SimplePref(context: Context, name: String) {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun get(key: String, default: Int): Int = sp.getInt(key, default)

    fun get(key: String, default: String): String = sp.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    /** A null value removes the key; other types are stored as their own kind, anything else as text. */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun putInt(key: String, value: Int) = put(key, value)

    fun putString(key: String, value: String?) = put(key, value)

    fun remove(key: String) = sp.edit().remove(key).apply()

    fun getAll(): Map<String, *> = sp.all
}
