/*
 * Initializes the home module and keeps a count of app starts in a "home_sp" preference store. A
 * "date_changed" event resets the count to zero. In the main process, the module checks for a date
 * change and then adds one to the count.
 */
package com.jm.shuabu.home

import android.app.Application
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.ui.BaseApp
import com.common.ad.sdk.pangle.setup.AdInitializer
import com.shuabu.tool.LogUtil
import com.shuabu.tool.SimplePref
import app.boot.AppInit

class HomeApp : BaseApp() {



    companion object {
        @JvmStatic
        val homeSp: SimplePref by lazy {
            SimplePref(AppInit.context, "home_sp")
        }
    }

    fun listenHomeLocalConfig() {
        // observeForever is not tied to any lifecycle, so this reset stays registered for the
        // whole process.
        LiveEventBus.get("date_changed", Boolean::class.java).observeForever {
            LogUtil.d("home", "时间已经发生改变,需要重置APP启动次数")
            resetAppStartCount()
        }
    }

    override fun onModuleApp(application: Application) {
        LogUtil.d("home", "首页模块初始化!")
        // A failure in ad setup is only logged, so the start counting below still runs.
        try {
            AdInitializer.init(application)
            LogUtil.d("home", "穿山甲广告初始化完成!")
        } catch (e: Exception) {
            LogUtil.e("home", "穿山甲广告初始化错误", e)
        }

        if (AppInit.isMainProcess){
            listenHomeLocalConfig()
            // A new day's reset comes before its first start is counted, not at the first resume.
            AppInit.checkDateChange()
            // Only the main process counts a start.
            updateAppStartCount()
        }
    }

    fun resetAppStartCount() {
        homeSp.putInt("app_start_count",0)
    }

    /**
     * APP启动次数更新
     */
    fun updateAppStartCount() {
        // This is a read, then an increment, then a write: a stored 2 becomes 3, and a missing
        // value counts as 0, so it becomes 1.
        var homeAppStartCount: Int = homeSp.getInt("app_start_count", 0)
        homeAppStartCount += 1
        homeSp.putInt("app_start_count", homeAppStartCount)
        LogUtil.d("home", "更新app启动次数:$homeAppStartCount")
    }




}
