package com.shuabu.stepCounter

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.net.model.ErrorHandler
import app.stepcounter.stats.StepReporter
import app.util.ReportedStepsStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.home.HomeViewModel
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import com.shuabu.tool.PrefsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import server.BackendServer

/** The step module as the app (TestApp) starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StepCounterTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val user = BackendServer.User().apply { uid = "step-user"; token = "step-token" }
    private lateinit var service: ServiceController<StepCounterLocalService>

    @Before
    fun setUp() {
        BackendServer.tokens[user.token] = user
        PrefsManager.get(app).putString("HTTP_ACCESS_TOKEN", user.token)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        // StepCounterApp asked for the service at app start; Robolectric leaves creating it to us.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == StepCounterLocalService::class.java.name }
        service = Robolectric.buildService(StepCounterLocalService::class.java, started).create()
        // The start's config reply sets the report period too: let it land before a test sets its own.
        var configured = false
        LiveEventBus.get<Boolean>("app_init_cfg_changed").observeStickyForever { configured = true }
        idleUntil { configured }
    }

    @After
    fun tearDown() {
        service.destroy()
        StepReporter.report() // back to the app's default period
    }

    private fun walk(count: Int) = shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
            .setValues(floatArrayOf(count.toFloat())).setTimestamp(1).build()
    )

    @Test
    fun homeRequestAndLaterScheduledReportsReachTheServer() {
        var answer: ErrorHandler? = null
        LiveEventBus.get<ErrorHandler>("event_step_counter_info_report_callback").observeForever { answer = it }
        walk(1200)
        HomeViewModel(app).reportStepCounter()
        idleUntil { answer != null }
        assertEquals(1200, user.todaySteps())
        assertEquals(1200, ReportedStepsStore.instance.savedSteps)

        // Scheduled reports go on through a rest, and the walk after it reaches the server too.
        StepReporter.report(1)
        val rest = System.currentTimeMillis() + 2500
        idleUntil { System.currentTimeMillis() > rest }
        walk(1880)
        idleUntil { ReportedStepsStore.instance.savedSteps == 1880 }
        assertEquals(1880, user.todaySteps())
    }

    @Test
    fun fewerStepsThanReportedAreSkippedAndFailuresSaveNothing() {
        var answers = 0
        LiveEventBus.get<ErrorHandler>("event_step_counter_info_report_callback").observeForever { answers++ }
        ReportedStepsStore.instance.savedSteps = 1200
        walk(500)
        StepReporter.report(1)
        val start = System.currentTimeMillis()
        idleUntil { System.currentTimeMillis() > start + 1500 } // a periodic round, skipped
        assertEquals(0, user.todaySteps())

        // A forced report goes out whatever the count; the server refuses a stranger.
        HomeViewModel(app).reportStepCounter()
        idleUntil { answers == 1 }
        assertEquals(500, ReportedStepsStore.instance.savedSteps)
        PrefsManager.get(app).remove("HTTP_ACCESS_TOKEN")
        HomeViewModel(app).reportStepCounter()
        idleUntil { answers == 2 }
        assertEquals(500, ReportedStepsStore.instance.savedSteps)
    }
}
