package app.stepcounter.stats

import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.stepcounter.report.StepReportInfo
import app.stepcounter.report.StepReportManager
import com.shuabu.stepCounter.http.resp.StepsReportResp
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object StepReporter {
    /** The pipeline StepCounterApp started. */
    @Volatile
    var manager: StepReportManager? = null
    private var schedule: Disposable? = null

    /** Uploads today's steps every [rate] seconds (60 without a rate), replacing the last schedule. */
    @Synchronized
    fun report(rate: Int? = null) {
        val period = (rate ?: 60).toLong()
        schedule?.dispose()
        schedule = Flowable.interval(period, period, TimeUnit.SECONDS).subscribe { submit(false) }
    }

    /** Hands today's steps to the pipeline; a forced report skips the reported-steps rule. */
    fun submit(force: Boolean) {
        manager?.submitStepInfo(StepReportInfo(StepCounterLocalService.todaySteps, force))
    }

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
