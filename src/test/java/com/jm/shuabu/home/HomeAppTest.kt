package com.jm.shuabu.home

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
        val before = HomeApp.homeSp.getInt("app_start_count", 0)
        HomeApp().onModuleApp(app)
        HomeApp().onModuleApp(app)
        assertEquals(before + 2, HomeApp.homeSp.getInt("app_start_count", 0))
    }
}
