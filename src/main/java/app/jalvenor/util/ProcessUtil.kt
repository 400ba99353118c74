package app.jalvenor.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtil {
    /** The name of the process this code runs in, or null when it can't be read. */
    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
