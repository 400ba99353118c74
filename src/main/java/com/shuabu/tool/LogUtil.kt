package com.shuabu.tool

import android.util.Log
import app.logging.Logger

object LogUtil {
    @JvmStatic
    fun v(tag: String, msg: String?) = Logger.log(Log.VERBOSE, tag, msg.toString())

    @JvmStatic
    fun d(tag: String, msg: String?) = Logger.log(Log.DEBUG, tag, msg.toString())

    @JvmStatic
    fun i(tag: String, msg: String?) = Logger.log(Log.INFO, tag, msg.toString())

    @JvmStatic
    fun w(tag: String, msg: String?) = Logger.log(Log.WARN, tag, msg.toString())

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) = Logger.log(Log.ERROR, tag, msg.toString(), t)

    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String?) = i(tag, msg)
}
