package app.lib.sdk

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.shuabu.tool.LogUtil
import org.json.JSONObject

/**
 * The app's analytics: events go to the SensorsData SDK. No server address is configured, so the
 * SDK keeps the events on the device.
 */
class Analytics private constructor() {

    fun init(context: Context) {
        try {
            SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(""))
        } catch (e: Throwable) {
            LogUtil.e("analytics", "SensorsData init failed", e)
        }
    }

    fun track(event: String, props: Map<String, Any?>) {
        try {
            SensorsDataAPI.sharedInstance().track(event, JSONObject(props))
        } catch (e: Throwable) {
            LogUtil.e("analytics", "track $event failed", e)
        }
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun get() = instance
    }
}
