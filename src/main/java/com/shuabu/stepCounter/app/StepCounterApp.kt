package com.shuabu.stepCounter.app

import android.app.Application
import android.content.Intent
import app.stepcounter.report.StepReportManager
import app.stepcounter.stats.StepReporter
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import com.shuabu.ui.BaseApp

/** The step module: starts the report pipeline, then the service that counts the steps. */
class StepCounterApp : BaseApp() {

    override fun onModuleApp(application: Application) {
        StepReporter.manager = StepReportManager().apply { startReportPipeline() }
        application.startService(Intent(application, StepCounterLocalService::class.java))
    }
}
