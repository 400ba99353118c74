package com.shuabu.stepCounter.service.local

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import androidx.lifecycle.Observer
import app.boot.AppInit
import app.net.model.ToggleState
import app.stepcounter.stats.StepReporter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.tool.LogUtil
import com.shuabu.tool.SimplePref

/**
 * Counts today's steps from the device's step counter sensor, which counts from boot, and answers
 * the home tab's "event_report_step_counter_info" requests with a report.
 */
class StepCounterLocalService : Service(), SensorEventListener {

    private val reportRequest = Observer<ToggleState> { StepReporter.submit(it.enabled) }

    private val sensors get() = getSystemService(SENSOR_SERVICE) as SensorManager

    override fun onCreate() {
        super.onCreate()
        sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        LiveEventBus.get<ToggleState>(REPORT_REQUEST).observeForever(reportRequest)
    }

    override fun onDestroy() {
        sensors.unregisterListener(this)
        LiveEventBus.get<ToggleState>(REPORT_REQUEST).removeObserver(reportRequest)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /** The day starts from the last count seen before it; a count below that start means a reboot. */
    override fun onSensorChanged(event: SensorEvent) {
        val count = event.values[0].toInt()
        if (pref.getString("day", "") != AppInit.todayDate) {
            pref.put("day", AppInit.todayDate)
            pref.put("start", pref.getInt("last", 0))
        }
        if (count < pref.getInt("start", 0)) pref.put("start", 0)
        pref.put("last", count)
        pref.put("steps", count - pref.getInt("start", 0))
        LiveEventBus.get<Int>(STEPS_CHANGED).post(todaySteps)
    }

    companion object {
        private const val REPORT_REQUEST = "event_report_step_counter_info"
        /** Today's steps, posted on each count the sensor gives. */
        const val STEPS_CHANGED = "event_today_steps"

        private val pref get() = SimplePref(AppInit.context, "step_counter")

        val todaySteps: Int
            get() = if (pref.getString("day", "") == AppInit.todayDate) pref.getInt("steps", 0) else 0

        @JvmStatic
        fun log(message: String) {
            LogUtil.d("step", message)
        }
    }
}
