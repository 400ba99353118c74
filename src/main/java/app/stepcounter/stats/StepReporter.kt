package app.stepcounter.stats

import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.shuabu.stepCounter.http.resp.StepsReportResp

object StepReporter {
    /**
     * 上报步数
     */
    fun reportSteps(
        walk_steps: String, walk_distance: String,
        walk_time: String, callback: ResponseCallback<StepsReportResp>
    ) {
        // All three values are sent as strings under the walk_steps, walk_distance and walk_time
        // keys.
        val map = mutableMapOf<String, String>()
        map["walk_steps"] = walk_steps
        map["walk_distance"] = walk_distance
        map["walk_time"] = walk_time
        HttpClient.request(ApiUrls.reportStepsUrl, map, callback)
    }
}
