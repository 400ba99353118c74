/*
 * Boots the application in stages. init stores the Application and starts ARouter. Unless fullInit
 * is false, it then loads the debug switch from prefs and sets up the device, core, analytics,
 * Bugly, LiveEventBus and BDManager pieces in a fixed order. initCore splits work by process: only
 * the main process clears WebView cookies, starts ModuleHub and queues the security lookup, while
 * every process queues the Timber setup. Server configuration flows from fetchAppConfig into
 * AppConfigCallback, which caches it in homeInitCfg, copies fields into prefs and posts
 * LiveEventBus events. Most members read context, so init must run first.
 */
package app.boot

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.lifecycle.LifecycleOwner
import app.lib.sdk.Analytics
import app.lib.sdk.DeviceGuard
import app.net.api.callback.ResponseCallback
import app.repo.ConfigRepository
import app.jalvenor.debug.DebugFlags
import app.jalvenor.module.ModuleHub
import app.jalvenor.util.BootTasks
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.PackageUtils
import com.shuabu.tool.PrefsManager
import app.jalvenor.util.ProcessUtil
import com.shuabu.tool.SimplePref
import app.stepcounter.stats.StepReporter
import app.jalvenor.util.TaskQueue
import cn.shuzilm.core.Listener
import cn.shuzilm.core.Main
import com.alibaba.android.arouter.launcher.ARouter
import com.bianxianmao.sdk.manager.BDManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.android.jmtoken.DesTool
import com.jm.android.jumei.baselib.R
import com.shuabu.entity.HomeInitCfgResp
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

/**
 * 应用初始化相关逻辑。
 */
object AppInit {

    /**
     * Set only by init. Reading it earlier throws UninitializedPropertyAccessException, so
     * isMainProcess, the prefs helpers and the callback all depend on init having run.
     */
    @JvmStatic
    lateinit var context: Application

    /**
     * Stays null until setHomeInitCfg stores a value, normally from a successful fetch;
     * shouldRequestAdId, isAlpha and both getters read it.
     */
    private var homeInitCfg: HomeInitCfgResp? = null

    /**
     * 实际各模块业务引用
     */
    var mainAppName = "com.jm.shuabu.app.MainApp"
    var mineAppName = "com.jm.shuabu.mine.MineApp"
    var homeAppName = "com.jm.shuabu.home.HomeApp"
    var accountAppName = "com.jm.account.AccountApp"
    var stepCounterAppName = "com.shuabu.stepCounter.app.StepCounterApp"
    var shareAppName = "com.jm.share.ShareApp"
    var apiAppName = "com.jm.shuabu.api.service.ApiApp"
    var jalveNorAppName = "com.shuabu.JalveNorApp" //自投广告app
    /** 是否启用 SDK */
    private var enabled = true

    val cachedHomeInitCfg: HomeInitCfgResp?
        get() = homeInitCfg

    fun getHomeInitCfg(): HomeInitCfgResp? = homeInitCfg

    /**
     * Filled once from the name fields' values when the object is initialized, so reassigning
     * those vars later does not change this array.
     */
    val appClassNames = arrayOf(
        mainAppName,
        mineAppName,
        homeAppName,
        stepCounterAppName,
        accountAppName,
        apiAppName,
        shareAppName,
        jalveNorAppName
    )

    val todayDate: String
        get() {
            // A new formatter is built on each read with the default locale and time zone, giving
            // zero-padded year/month/day joined by slashes; checkDateChange compares this text as
            // a plain string.
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            return sdf.format(Date())
        }

    // ---------------------------------------------------------------------

    /**
     * 初始化 ARouter / 组件化模块，并在主进程执行一系列 SDK 初始化。
     */
    fun init(application: Application, fullInit: Boolean = true) {
        /* 1. Base / 组件化 */
        context = application
        // ARouter starts before the fullInit check, so even a partial init has routing and a set
        // context.
        ARouter.init(application)

        // A partial init stops here and skips all SDK and debug setup below.
        if (!fullInit) return

        /* 2. 完整初始化 */
        DebugFlags.debugOpen = SimplePref(context, "shuabu_info")
            .get("is_open_debug", false)

        // debugOpen is loaded just above because initCore, the ARouter logging branch and
        // Bugly.init all read it.
        DeviceGuard.init(context)
        DesTool.a(context)
        initCore(application)

        // ARouter logging and debug mode are switched on only after ARouter.init and only when the
        // stored switch is true.
        if (DebugFlags.debugOpen) {
            ARouter.openLog()
            ARouter.openDebug()
        }

        Analytics.get().init(context)

        /* 3. 其他第三方组件 */
        initBugly(application)
        // Configured during init so the settings are in place before callers post events through
        // the bus.
        LiveEventBus.config()
            .lifecycleObserverAlwaysActive(false) // 让 bus 不再无视生命周期
            .autoClear(true)// 在生命周期结束后，自动清除没有观察者的使用过的 LiveEvent 的缓存
        initBdManager()
    }

    /**
     * 统一的“其余 SDK / 框架”初始化
     */
    fun initCore(application: Application) {
        // If the process name cannot be read, isMainProcess returns true, so this main-only block
        // then runs in that process too.
        if (isMainProcess) {
            initPlaceholderB()
            initPlaceholderA()
            clearCookies(application)

            /* 模块化 SDK */
            ModuleHub.sdk.init(application)

            /* 安全相关（异步） */
            TaskQueue.post {
                // Both calls share one posted task, so BootTasks.run starts only after
                // initSecurity returns or swallows its exception.
                initSecurity()
                BootTasks.run()
            }
        }

        /* 任意进程 */
        TaskQueue.post {
            // Queued for every process; a debug Timber tree is planted only when debugOpen is
            // true.
            if (DebugFlags.debugOpen) Timber.plant(Timber.DebugTree())
        }
    }

    fun initBdManager() {
        BDManager.getStance().init(context, "YOUR_BXM_APP_KEY")
    }
    /* ---------------------------------------------------------
     * 2. 占位初始化
     * ---------------------------------------------------------*/
    private fun initPlaceholderA() = Unit
    private fun initPlaceholderB() = Unit


    /* ---------------------------------------------------------
     * 4. 安全初始化
     * ---------------------------------------------------------*/
    private val deviceIdListener = Listener { DebugFlags.deviceId = it }

    /**
     * Exceptions from Main.init or getQueryID are printed and ignored; whenever deviceIdListener
     * is called, it copies its value into DebugFlags.deviceId.
     */
    private fun initSecurity() {
        try {
            Main.init(
                context, "YOUR_SHUZILM_KEY"
            )
            Main.getQueryID(context, null, null, 1, deviceIdListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ----------------------------------------------------------
    // 6. 首页配置相关
    // ----------------------------------------------------------
    val isDebugOpen: Boolean
        get() = DebugFlags.debugOpen

    /** 广告 id 是否需要继续拉取 */
    fun shouldRequestAdId(): Boolean {
        val cfg = homeInitCfg
        // Returns true while no config is cached; it turns false only when ad_id_time is exactly
        // -1, so an ad_id_time of 0 still gives true.
        return cfg == null || cfg.ad_id_time != -1
    }

    /** 是否主进程 */
    val isMainProcess: Boolean
        get() = try {
            // Reflects into ActivityThread to read the current process name, then compares it with
            // the package name ignoring case; a process whose name adds a suffix to the package
            // does not match.
            val cls = Class.forName("android.app.ActivityThread")
            val method = cls.getDeclaredMethod("currentActivityThread")
            method.isAccessible = true
            val at = method.invoke(null)
            val getProc = cls.getDeclaredMethod("getProcessName")
            getProc.isAccessible = true
            val tProcessName = getProc.invoke(at) as String
            LogUtil.debug("tProcessName", tProcessName)
            context.packageName.equals(tProcessName, ignoreCase = true)
        } catch (e: Throwable) {
            // Any reflection failure, including a non-String result, is treated as the main
            // process.
            true
        }

    /** 是否内测版 */
    val isAlpha: Boolean
        get() = homeInitCfg?.alpha ?: false

    //是否启用 SDK
    fun isEnabled(): Boolean {
        return enabled
    }

    // 业务侧主动切换：true=开启，false=关闭
    fun setEnabled(on: Boolean) {
        enabled = on
    }

    // 注入/修改配置（业务侧可能拉到最新配置后更新）
    fun setHomeInitCfg(homeInitCfg: HomeInitCfgResp?) {
        // Replaces the cache outright; passing null makes shouldRequestAdId return true and
        // isAlpha return false again.
        this.homeInitCfg = homeInitCfg
    }


    // ----------------------------------------------------------
    // 7. 配置刷新
    // ----------------------------------------------------------
    private class AppConfigCallback(
        private val block: (Boolean) -> Unit,
        owner: LifecycleOwner?
    ) : ResponseCallback<HomeInitCfgResp>(owner) {

        override fun onSuccess(response: Response<HomeInitCfgResp>) {
            LogUtil.info("app", "get app config success")
            val data = response.data
            // Called even when data is null, in which case it receives null.
            StepReporter.report(data?.report_steps_rate)
            data?.let { PrefsManager.prefs(context).put("ad_type", it.ad_type) }
            // The cache is updated before the prefs writes and events below, so observers of
            // INIT_CFG_CHANGED_data that read AppInit see the new config.
            data?.let { AppInit.setHomeInitCfg(it) }

            data?.let {
                PrefsManager.prefs(context).put("is_show_ciw", it.is_show_ciw)
                PrefsManager.prefs(context).put("default_server_step", it.init_steps)
                PrefsManager.prefs(context)
                    .put("spacing_import_sbao_video", it.spacing_import_sbao_video)
                PrefsManager.prefs(context)
                    .put("first_import_sbao_video", it.first_import_sbao_video)
                PrefsManager.prefs(context).put("step_exchange_step", it.step_exchange_step)
                // The whole response is also stored as JSON under app_init_config.
                PrefsManager.prefs(context).put("app_init_config", JsonUtil.toJson(it))
                LiveEventBus.get<HomeInitCfgResp>("INIT_CFG_CHANGED_data").post(it)

                //启用时使用接口配置，否则置为 -1
                if (isEnabled()) {
                    // This second write to spacing_import_sbao_video replaces the one made above,
                    // so when isEnabled is false the stored value ends up as -1.
                    PrefsManager.prefs(context)
                        .put("spacing_import_sbao_video", it.spacing_import_sbao_video)
                }
                else {
                    PrefsManager.prefs(context).put("spacing_import_sbao_video", -1)
                }

                //变现猫任务
                it.float_button?.let { float ->
                    float.task?.let { task ->
                        PrefsManager.prefs(context).put("is_bxm_task_show", task.show)
                        // Written only when both float_button and its task are present; otherwise
                        // the earlier stored values are left unchanged.
                        PrefsManager.prefs(context).put("bxm_task_ssp", task.ssp)
                        PrefsManager.prefs(context).put("bxm_task_spot_id", task.spot_id)
                    }
                }

                //自投广告图片
                it.float_index?.let { index ->
                    index.zhuanzhuan?.let { t ->
                        PrefsManager.prefs(context).put("is_self_task_show", t.show)
                        // Like the task keys, these are skipped entirely when float_index or
                        // zhuanzhuan is null.
                        PrefsManager.prefs(context).put("self_task_img", t.img)
                        PrefsManager.prefs(context).put("self_task_url", t.url)
                    }
                }
            }

            // 业务任务
            data?.menu?.task?.let {
                // Uses putString and sits outside the data block, but the safe calls still skip it
                // when data, menu or task is null.
                PrefsManager.prefs(context).putString("MISSION_TASK_NAME", it.name)
                PrefsManager.prefs(context).putString("MISSION_TASK_URL", it.url)
            }

            // Posted as true even when data is null, and block(true) follows only after all the
            // writes.
            LiveEventBus.get<Boolean>("app_init_cfg_changed").post(true)
            block(true)
        }

        /**
         * A failed fetch reports with no argument and leaves the cached config and prefs
         * untouched.
         */
        override fun onError(exception: ServerException) {
            StepReporter.report()
            // Here the caller's block runs before the false event is posted, the reverse of the
            // success order.
            block(false)
            LogUtil.info("app", "get app config fail")
            LiveEventBus.get<Boolean>("app_init_cfg_changed").post(false)
        }
    }

    /** 拉取应用首页配置 */
    fun fetchAppConfig(owner: LifecycleOwner? = null, block: (Boolean) -> Unit) {
        LogUtil.info("app", "start get app config")
        // The owner goes to the ResponseCallback base class together with block; the result
        // reaches block through onSuccess or onError.
        ConfigRepository.fetchHomeInitCfg(AppConfigCallback(block, owner))
    }

    /** 当前步数是否可兑换 */
    fun canExchangeSteps(stepNum: Int): Boolean {
        // Defaults to 0 when unset. For example, a stored 500 with stepNum 300 gives true, and
        // with stepNum 600 gives false.
        val stepExchange = PrefsManager.prefs(context).get("step_exchange_step", 0)
        return stepExchange >= stepNum
    }

    /** 更新今日日期，用于日期变更监听 */
    fun checkDateChange() {
        // The empty default means the first call on a fresh install always stores the date and
        // posts date_changed.
        val recordTodayDate = PrefsManager.prefs(context).get("get_today_date", "")
        val relTodayDate = todayDate
        LogUtil.info("app", "recordTodayDate:$recordTodayDate  relTodayDate:$relTodayDate")
        if (recordTodayDate != relTodayDate) {
            LogUtil.info("app", "日期发生变更")
            PrefsManager.prefs(context).put("get_today_date", relTodayDate)
            // The event is posted only when the stored text differs, so repeated calls on the same
            // day post nothing.
            LiveEventBus.get<Boolean>("date_changed").post(true)
        }

    }

    fun clearCookies(context: Context) {
        try {
            val cookieManager = CookieManager.getInstance()
            // API 21 and later use the asynchronous removal calls with null callbacks; older
            // versions go through CookieSyncManager below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 及以上
                cookieManager.flush()
                cookieManager.removeAllCookies(null)
                cookieManager.removeSessionCookies(null)
            } else {
                val cookieSyncManager = CookieSyncManager.createInstance(context)
                cookieSyncManager.startSync()
                try {
                    // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own
                    // catch for the rest of the cleanup to go on.
                    cookieManager.removeAllCookie()
                } catch (e: UnsatisfiedLinkError) {
                    e.printStackTrace()
                }

                cookieManager.removeSessionCookie()
                cookieSyncManager.stopSync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initBugly(application: Application) {
        // The Beta settings are assigned before Bugly.init below, which receives them.
        Beta.autoInit = true
        Beta.autoCheckUpgrade = true
        // 5 * 60 * 1000 = 300000 ms, which is five minutes; the Int product fits easily before it
        // is widened to Long.
        Beta.upgradeCheckPeriod = (5 * 60 * 1000).toLong()
        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.smallIconId = R.mipmap.ic_launcher
        Beta.defaultBannerId = R.mipmap.ic_launcher
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Beta.showInterruptedStrategy = false
        // 获取当前包名
        val packageName = application.packageName
        // 获取当前进程名
        val processName = ProcessUtil.getProcessName(application)
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(application)
        // Crash reports are uploaded only from the process whose name equals the package name, or
        // when the name cannot be found.
        strategy.setUploadProcess(processName == null || processName == packageName)
        // 设置渠道
        strategy.appChannel = PackageUtils.parseChannel(
            PackageUtils.readChannel(
                context
            )
        )
        // debugOpen is passed as the debug-mode flag, so the stored switch also controls Bugly's
        // debug output.
        Bugly.init(application, "YOUR_BUGLY_APP_ID", DebugFlags.debugOpen, strategy)
        //设置是否为开发设备
        Bugly.setIsDevelopmentDevice(application, SimplePref(application, "tinker_development_config").get("is_development_device", false))
    }
}
