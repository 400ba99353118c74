package com.jm.shuabu.home

import android.os.Looper
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeAppTest {

    @Test
    fun startsAreCountedAndADateChangeResetsThem() {
        val app = RuntimeEnvironment.getApplication()
        val before = HomeApp.homeSp.getInt("app_start_count", 0)
        HomeApp().onModuleApp(app)
        HomeApp().onModuleApp(app)
        assertEquals(before + 2, HomeApp.homeSp.getInt("app_start_count", 0))
        LiveEventBus.get<Boolean>("date_changed").post(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, HomeApp.homeSp.getInt("app_start_count", 0))
    }
}
