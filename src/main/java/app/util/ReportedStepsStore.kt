/*
 * Keeps a step count tagged with the day it was written, in the reported_steps prefs file.
 */
package app.util

import app.boot.AppInit
import com.shuabu.tool.SimplePref

/** Today's steps the server has accepted; a new day starts again from 0. */
class ReportedStepsStore private constructor(private val pref: SimplePref) {

    /**
     * A count saved under any day other than AppInit.todayDate reads as 0.
     */
    var savedSteps: Int
        get() = if (pref.getString("day", "") == AppInit.todayDate) pref.getInt("steps", 0) else 0
        set(value) {
            pref.put("day", AppInit.todayDate)
            pref.put("steps", value)
        }

    val reportedStepsNumber: Int
        get() = savedSteps

    companion object {
        /**
         * Each access builds a new store over the same prefs file.
         */
        val instance: ReportedStepsStore
            get() = ReportedStepsStore(SimplePref(AppInit.context, "reported_steps"))
    }
}
