/*
 * Calls HomeApp.onModuleApp directly and reads app_start_count from HomeApp.homeSp. Each call adds
 * one. Once the stored day is set to a past date and AppInit.checkDateChange runs, the count
 * restarts and ends at 1.
 */
package com.jm.shuabu.home

import app.boot.AppInit
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeAppTest {

    @Test
    fun startsAreCounted() {
        val app = RuntimeEnvironment.getApplication()
        // The count is compared against its value before the calls, whatever earlier starts left
        // in it.
        val before = HomeApp.homeSp.getInt("app_start_count", 0)
        HomeApp().onModuleApp(app)
        HomeApp().onModuleApp(app)
        assertEquals(before + 2, HomeApp.homeSp.getInt("app_start_count", 0))

        PrefsManager.get(app).put("get_today_date", "2000/01/01") // a new day's first start counts
        HomeApp().onModuleApp(app)
        AppInit.checkDateChange()
        assertEquals(1, HomeApp.homeSp.getInt("app_start_count", 0))
    }
}
