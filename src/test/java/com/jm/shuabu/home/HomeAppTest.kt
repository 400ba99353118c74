package com.jm.shuabu.home

import android.os.Looper
import app.boot.AppInit
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.tool.PrefsManager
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

        PrefsManager.get(app).put("get_today_date", "2000/01/01") // a new day's first start counts
        HomeApp().onModuleApp(app)
        AppInit.checkDateChange()
        assertEquals(1, HomeApp.homeSp.getInt("app_start_count", 0))
    }
}
