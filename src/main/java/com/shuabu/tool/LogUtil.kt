/*
 * Sends tagged messages to Timber at a set priority; the tag applies to that one line only.
 */
package com.shuabu.tool

import android.util.Log
import timber.log.Timber

object LogUtil {
    /**
     * A null msg is logged as the text "null" through toString.
     */
    @JvmStatic
    fun v(tag: String, msg: String?) = Timber.tag(tag).log(Log.VERBOSE, msg.toString())

    @JvmStatic
    fun d(tag: String, msg: String?) = Timber.tag(tag).log(Log.DEBUG, msg.toString())

    @JvmStatic
    fun i(tag: String, msg: String?) = Timber.tag(tag).log(Log.INFO, msg.toString())

    @JvmStatic
    fun w(tag: String, msg: String?) = Timber.tag(tag).log(Log.WARN, msg.toString())

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) = Timber.tag(tag).log(Log.ERROR, t, msg.toString())

    /**
     * log and debug forward to d, info to i.
     */
    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String?) = i(tag, msg)
}
