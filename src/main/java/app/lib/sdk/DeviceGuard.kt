package app.lib.sdk

import android.content.Context
import app.jalvenor.debug.DebugFlags
import com.shuabu.tool.DeviceUtil

/**
 * Gives the debug flags the device's own id until the device-id service answers with its id.
 */
object DeviceGuard {
    fun init(context: Context) {
        if (DebugFlags.deviceId.isNullOrEmpty()) DebugFlags.deviceId = DeviceUtil.getDeviceId(context)
    }
}
