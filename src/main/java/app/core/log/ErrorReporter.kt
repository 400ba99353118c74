/*
 * Info and error logs go to LogUtil; report logs an error and then posts it to Bugly's crash
 * reporter as a caught exception.
 */
package app.core.log

import com.shuabu.tool.LogUtil
import com.tencent.bugly.crashreport.CrashReport

/**
 * Logs through LogUtil; report() also hands the problem to the crash reporter.
 */
object ErrorReporter {
    @JvmStatic
    fun log(tag: String, msg: String?) = LogUtil.i(tag, msg)

    @JvmStatic
    @JvmOverloads
    fun logError(tag: String, msg: String?, t: Throwable? = null) = LogUtil.e(tag, msg, t)

    @JvmStatic
    fun report(msg: String) = report("report", msg, null)

    @JvmStatic
    fun report(tag: String, msg: String, t: Throwable?) {
        logError(tag, msg, t)
        try {
            // Without a throwable, one is made from the tag and message, e.g. "pay: timeout".
            CrashReport.postCatchedException(t ?: RuntimeException("$tag: $msg"))
        } catch (e: Throwable) {
            // A failure inside the crash reporter is logged here instead of reaching the caller.
            LogUtil.e(tag, "crash report failed", e)
        }
    }
}
