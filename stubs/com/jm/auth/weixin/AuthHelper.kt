// Stand-in for the WeChat sign-in SDK helper: answers with an auth code made on the device.
package com.jm.auth.weixin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID

object AuthHelper {
    /** Answers on the main thread: a new code, or onFail when the page closed meanwhile. */
    fun authorize(activity: Activity, onFail: () -> Unit, onSuccess: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (activity.isFinishing) onFail() else onSuccess("wx_" + UUID.randomUUID())
        }
    }
}
