/*
 * Runs step uploads one at a time. submitStepInfo pushes requests into a processor, and nothing
 * flows until startReportPipeline subscribes; after that, each request becomes a one-result
 * flowable. A request is rejected locally when its steps are below the reported count and it is
 * not forced. Otherwise it is sent through StepReporter.reportSteps, and the callback decides the
 * result. Results from forced requests are fed to an ErrorHandler that is posted on the event bus,
 * and every result is logged.
 */
package app.stepcounter.report

import app.net.api.callback.ResponseCallback
import app.net.model.ClientApiError
import app.net.model.ErrorHandler
import app.net.model.ServerApiError
import app.stepcounter.stats.StepReporter
import app.util.ReportedStepsStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.network.http.BaseRsp
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.stepCounter.http.resp.StepsReportResp
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.PublishProcessor

class StepReportManager {

    /**
     * PublishProcessor drops requests submitted before startReportPipeline subscribes;
     * toSerialized lets several threads call onNext.
     */
    private val reportSubject = PublishProcessor.create<StepReportInfo>().toSerialized()


    @Synchronized
    fun submitStepInfo(reportInfo: StepReportInfo) {
        reportSubject.onNext(reportInfo)
    }

    private fun createReportFlowable(reportInfo: StepReportInfo): Flowable<ReportResult> {
        // Each flowable emits one ReportResult and completes from whichever path runs.
        return Flowable.create(ReportOnSubscribe(reportInfo), BackpressureStrategy.BUFFER)
    }


    fun startReportPipeline() {
        // The buffer holds requests that arrive while an upload is in flight. concatMap subscribes
        // to the next request's flowable only after the current one completes, so uploads never
        // overlap.
        reportSubject.onBackpressureBuffer()
            .concatMap(object : Function<StepReportInfo, Flowable<ReportResult>> {
                override fun apply(it: StepReportInfo): Flowable<ReportResult> {
                    return createReportFlowable(it)
                }
            })
            .subscribe(ReportResultConsumer)
    }

    private class ReportOnSubscribe(private val info: StepReportInfo) :
        FlowableOnSubscribe<ReportResult> {

        override fun subscribe(emitter: FlowableEmitter<ReportResult>) {

            // A request is skipped only when its steps are below the reported count and it is not
            // forced. With 5000 reported, an unforced 4800 is rejected with -1000, while 5000 or a
            // forced 4800 is sent.
            if (info.walkSteps < ReportedStepsStore.instance.reportedStepsNumber && !info.needReport) {
                val message =
                    "[startReportStepInfo] do not match report rules; walkSteps=${info.walkSteps}; REPORTED_STEPS_NUMBER=${ReportedStepsStore.instance.reportedStepsNumber}"
                StepCounterLocalService.log(message)

                emitter.onNext(
                    ReportFailed(
                        -1000,
                        message,
                        null, info.needReport
                    )
                )
                // Completing here lets concatMap move on without sending anything.
                emitter.onComplete()
                return
            }

            val walkSteps = info.walkSteps
            val walkDistance = StepUnits.distance(walkSteps.toLong())

            val walkTime = StepUnits.time(walkSteps.toLong())

            StepReporter.reportSteps(walkSteps.toString(),
                walkDistance.toInt().toString(), walkTime.toString(),
                object : ResponseCallback<StepsReportResp>() {
                    override fun onSuccess(response: Response<StepsReportResp>) {
                        // update report steps count
                        if (response.isApiSuccess()) {
                            ReportedStepsStore.instance.savedSteps = walkSteps
                        }

                        emitter.onNext(
                            ReportSuccess(
                                response.code, response.message.orEmpty(), response.data,
                                info.needReport
                            )
                        )

                        emitter.onComplete()
                    }

                    override fun onFailure(exception: ServerException) {
                        // The exception's code and message become a ReportFailed with no body.
                        emitter.onNext(
                            ReportFailed(
                                exception.exceptionCode, exception.exceptionMsg.orEmpty(), null,
                                info.needReport
                            )
                        )
                        emitter.onComplete()
                    }

                })
        }

    }

    /**
     * shouldNotify carries the request's needReport flag.
     */
    open class ReportResult(
        val retCode: Int,
        val retMsg: String,
        val rsp: BaseRsp?,
        val shouldNotify: Boolean
    )

    class ReportSuccess(
        retCode: Int,
        retMsg: String,
        rsp: BaseRsp?,
        shouldNotify: Boolean
    ) :
        ReportResult(retCode, retMsg, rsp, shouldNotify) {

        override fun toString(): String {
            return "ReportSuccess(retCode=$retCode, retMsg='$retMsg')"
        }

    }


    class ReportFailed(retCode: Int, retMsg: String, rsp: BaseRsp?, shouldNotify: Boolean) :
        ReportResult(retCode, retMsg, rsp, shouldNotify) {

        override fun toString(): String {
            return "ReportFailed(retCode=$retCode, retMsg='$retMsg')"
        }

    }

    private object ReportResultConsumer : Consumer<ReportResult> {
        override fun accept(result: ReportResult) {
            // Only forced requests are wrapped and posted; every result is logged below.
            if (result.shouldNotify) {
                val errorHandler = ErrorHandler()
                // ReportSuccess is wrapped as ClientApiError and ReportFailed as ServerApiError.
                // Both are handled by the same ErrorHandler instance, which is then posted.
                when (result) {
                    is ReportSuccess -> {
                        errorHandler.handle(
                            ClientApiError(
                                result.retCode,
                                result.retMsg,
                                result.rsp
                            )
                        )
                    }
                    is ReportFailed -> {
                        errorHandler.handle(
                            ServerApiError(
                                result.retCode,
                                result.retMsg,
                                result.rsp
                            )
                        )
                    }
                }

                LiveEventBus.get(
                    "event_step_counter_info_report_callback",
                    ErrorHandler::class.java
                )
                    .post(errorHandler)
            }

            StepCounterLocalService.log(result.toString())
        }
    }


}
