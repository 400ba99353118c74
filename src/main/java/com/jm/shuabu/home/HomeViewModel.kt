/*
 * Holds the home screen's state and issues its network requests. Each request goes through
 * HttpClient with a ResponseCallback tied to this view model. Results are stored in fields, set on
 * LiveData, or broadcast on LiveEventBus, usually keyed by the response class's simple name. Home
 * init fills the lucky-coin, stage and step-exchange info. The check methods compare that info
 * with foregroundTime, stepCount and the stored app start count to decide when to fetch again. Two
 * RxJava interval timers on the io scheduler add to foregroundTime under the instance lock.
 * Starting the background timer stops the foreground one.
 */
package com.jm.shuabu.home

import android.app.Application
import android.media.MediaPlayer

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.jm.reward.CoinRewardDialog
import com.jm.reward.entity.TopEntry
import com.jm.shuabu.api.entity.AdRewardsEntity
import com.jm.shuabu.home.entity.ActivityResponse
import com.jm.shuabu.home.entity.ActivityTimeResponse
import com.jm.shuabu.home.entity.CoinRewardResponse
import com.jm.shuabu.home.entity.ExtractTaskTypeResponse
import com.jm.shuabu.home.entity.HomeInitResponse
import com.jm.shuabu.home.entity.LuckGoldResponse
import com.jm.shuabu.home.entity.OfflineInitResponse
import com.jm.shuabu.home.entity.RedPackageRainInitData
import com.jm.shuabu.home.entity.StageResponse
import com.jm.shuabu.home.entity.StepExchangeResponse
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.ui.BaseViewModel

import app.core.log.ErrorReporter
import com.shuabu.tool.DeviceUtil
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.SimplePref

import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.net.model.ToggleState
import app.ui.ext.isNotEmpty
import app.ui.ext.showShortToast
import app.user.AdvCacheStore
import app.user.ExposureTracker
import app.user.UserManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * onInit starts an automatic refresh and a user-info fetch, and onDestroy releases the coin sound
 * player.
 */
class HomeViewModel(app: Application) : BaseViewModel(app) {

    /**
     * This is the gate for refreshLuckCoin, which does nothing while it is null. Home init points
     * it at the count-based info. LuckGoldCallback then replaces it with whichever lucky-coin
     * response arrived last.
     */
    var luckGoldInfo: LuckGoldResponse? = null
    /**
     * This is the duration-based lucky-coin info, read by checkLuckCoinRefresh("times"). Home init
     * and "times" (or other non-"limit") refreshes replace it.
     */
    var luckTimesInfo: LuckGoldResponse? = null
    /**
     * This is the count-based lucky-coin info. It supplies the start-count range, the
     * background-time target and the need_background_refresh flag.
     */
    var luckLimitInfo: LuckGoldResponse? = null
    private var backgroundTimer: Disposable? = null
    private var foregroundTimer: Disposable? = null
    /**
     * Each timer tick adds one to this, whether from the foreground or the background timer, and
     * the writes are made under the instance lock. It is sent as type_value for duration refreshes
     * and reset to 0 when the background target is reached.
     */
    var foregroundTime: Int = 0
    /**
     * This counts background ticks only. It returns to 0 when stopBackgroundTimer disposes a
     * running timer.
     */
    var backgroundTime: Int = 0
    var stageInfo: StageResponse? = null
    /**
     * This can only change through updateStepCount, which also runs the stage and step-exchange
     * checks.
     */
    var stepCount: Int = 0
        private set
    var stepExchangeInfo: StepExchangeResponse? = null
    var offlineInfo: OfflineInitResponse? = null
    var activityLiveData = MutableLiveData<ActivityResponse>()
    var activityTimeLiveData = MutableLiveData<ActivityTimeResponse>()
    var coinPlayer: MediaPlayer? = null
        private set
    val extractTaskTypeLiveData = MutableLiveData<ExtractTaskTypeResponse>()
    val redPackageLiveData = MutableLiveData<RedPackageRainInitData.Cnf?>()

    override fun onInit() {
        autoRefreshData()
        UserManager.fetchUserInfo(this)
    }

    override fun onReload() {
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        releaseCoinPlayer()
    }

    /**
     * Mode 1 skips the loading view that autoRefreshData shows. Otherwise it requests the same
     * four sources and also records an exposure event.
     */
    fun manualRefresh() {
        refreshHomeData(1)
        fetchOfflineInit()
        fetchActivity()
        fetchRedPackageRain()
        trackEvent("首页手动刷新")
    }

    fun requestActivityTime(taskType: String) {
        // While AppInit reports disabled, no countdown request is sent and the LiveData keeps its
        // old value.
        if (AppInit.isEnabled().not()) {
            return
        }
        val params = HashMap<String, String>()
        // Only the last character is dropped, whatever it is. For example, "sign&" is sent as
        // "sign", but "a&b" is sent as "a&".
        if (taskType.contains("&")) {
            params["task_type"] = taskType.substring(0, taskType.count() - 1)
        } else {
            params["task_type"] = taskType
        }
        HttpClient.post(ApiUrls.taskCountDownUrl, params, object : ResponseCallback<ActivityTimeResponse>(this) {

            override fun onSuccess(response: Response<ActivityTimeResponse>) {
                // The caller's unmodified taskType, including any "&", is written back onto the
                // response. Observers can then match it against the value they passed.
                response.data?.task_type = taskType
                activityTimeLiveData.value = response.data
            }

            override fun onFailure(exception: ServerException) {

            }

        })
    }

    fun playCoinSound() {
        // The previous player is released before a new one is created, so repeated plays do not
        // keep old players alive.
        coinPlayer?.release()
        // MediaPlayer.create returns null when it cannot prepare the resource, which is why every
        // later call uses a safe call.
        coinPlayer = MediaPlayer.create(AppUtils.getApp(), R.raw.aduio_coin)
        coinPlayer?.setOnCompletionListener {
            coinPlayer?.release()
        }
        coinPlayer?.start()
    }

    /**
     * All four values are passed through to the awards endpoint as given. On success the money
     * display is refreshed before the type-specific follow-up runs.
     */
    fun claimCoinReward(expect_gold: String, type: String, current_tag: String, luck_expect_gold: String) {
        ErrorReporter.log("home", "开始领取金币!")

        val params = HashMap<String, String>()
        params["expect_gold"] = expect_gold
        params["type"] = type
        params["current_tag"] = current_tag
        params["luck_expect_gold"] = luck_expect_gold

        HttpClient.post(ApiUrls.awardsUrl, params, object : ResponseCallback<CoinRewardResponse>(this) {

            override fun onFailure(exception: ServerException) {
                ErrorReporter.logError("home", "领取金币失败", exception)
            }

            override fun onSuccess(response: Response<CoinRewardResponse>) {
                ErrorReporter.log("home", "领取金币成功 刷新接口:$type")
                postRefreshMoney()
                // "times" and "limit" re-request the lucky coin of that type. "stage" asks the
                // counting module to report steps, and "step_exchange" refetches exchange info.
                // "offline_reward" and unknown types get only the shared steps.
                when (type) {

                    "times" -> {
                        // 在线时长刷新
                        refreshLuckCoin(type)
                    }

                    "limit" -> {
                        refreshLuckCoin(type)
                    }

                    "stage" -> {
                        reportStepCounter()
                    }

                    "step_exchange" -> {
                        fetchStepExchange()
                    }

                    "offline_reward" -> {
                    }
                }
                if (type != "step_exchange") {
                    // Every type except "step_exchange" broadcasts the server data. That data can
                    // be null.
                    LiveEventBus.get<CoinRewardResponse?>(CoinRewardResponse::class.java.simpleName).post(response.data)
                }
            }

        })

    }

    fun claimStepExchangeReward(block: (StepExchangeResponse) -> Unit) {
        val params = HashMap<String, String>()
        // A StepExchangeResponse must have been stored under this key beforehand. A missing entry
        // or one of another type makes this cast throw before any request is made.
        val coinData = AdvCacheStore.get("step_reward_data") as StepExchangeResponse
        params["expect_gold"] = coinData.expect_gold
        params["type"] = coinData.type
        params["current_tag"] = coinData.current_tag
        HttpClient.post(ApiUrls.awardsUrl, params, object : ResponseCallback<StepExchangeResponse>(this) {

            override fun onSuccess(response: Response<StepExchangeResponse>) {
                LogUtil.log("home","获取步数兑换看广告得到的奖励 成功")
                postRefreshMoney()
                // The broadcast carries a new empty StepExchangeResponse as a signal, not the
                // server data. The server data reaches only block, and only when it is non-null.
                LiveEventBus.get<StepExchangeResponse?>(StepExchangeResponse::class.java.simpleName).post(StepExchangeResponse())
                response.data?.let(block)
            }

            override fun onFailure(exception: ServerException) {
                LogUtil.log("home","获取步数兑换看广告得到的奖励 失败")
            }

        })
    }

    fun fetchHomeEntry(callback: (TopEntry?) -> Unit) {
        ErrorReporter.log("home", "首页活动入口接口请求")
        // This is 1 when that package is installed, else 0. It gives package_info values such as
        // {"com.jm.video":1}.
        val installed = if (DeviceUtil.isAppInstalled(AppInit.context, "com.jm.video")) 1 else 0
        val params = HashMap<String, String>()
        params["package_info"] = "{\"com.jm.video\":$installed}"
        HttpClient.post(ApiUrls.topEntryUrl, params, object : ResponseCallback<TopEntry>(this) {

            override fun onSuccess(response: Response<TopEntry>) {
                ErrorReporter.log("home", "首页活动入口接口请求成功")
                // The callback may receive null data. On failure it is never called at all.
                callback(response.data)
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.log("home", "首页活动入口接口请求失败")
            }

        })
    }

    /**
     * This is synchronized because it is reached both from caller threads and from the foreground
     * timer's io thread through checkLuckCoinRefresh.
     */
    @Synchronized
    fun refreshLuckCoin(type: String) {
        if (luckGoldInfo != null) {
            val params = HashMap<String, String>()
            params["type"] = type

            if (type == "limit") {
                // A null luckLimitInfo makes this comparison false, so the request is still sent.
                // Only an explicit is_refresh of 0 blocks it.
                if (luckLimitInfo?.is_refresh == 0) {
                    ErrorReporter.log("home", "次数幸运金币不允许刷新")
                    return
                }
                // Count-based refreshes report the stored start count. Every other type reports
                // foregroundTime.
                params["type_value"] = getAppStartCount().toString()
            } else {
                if (luckTimesInfo?.is_refresh == 0) {
                    ErrorReporter.log("home", "时长幸运金币不允许刷新")
                    return
                }
                params["type_value"] = foregroundTime.toString()
            }
            ErrorReporter.log("home", "刷新幸运金币参数:$params")

            // This view model serves both as the callback owner and as the model whose lucky-coin
            // fields the callback overwrites.
            HttpClient.post(ApiUrls.luckUrl, params, LuckGoldCallback(this, this, type))
        }
    }


    fun postRefreshMoney() {
        LiveEventBus.get<Boolean>("refresh_home_money").post(true)
    }

    fun onIntEvent(type: Int) {

    }

    fun setPaused(paused: Boolean) {
    }

    /**
     * 获取开启次数
     */
    fun getAppStartCount(): Int {
        // The value is read from homeSp under "app_start_count" and defaults to 0 before the first
        // update.
        return HomeApp.homeSp.getInt("app_start_count", 0)
    }

    /**
     * 更新app开启次数
     */
    fun updateAppStartCount() {
        // This reads, adds one and writes back. On a fresh install the first call stores 1.
        val appStartCount: Int = getAppStartCount() + 1
        HomeApp.homeSp.putInt("app_start_count", appStartCount)
        ErrorReporter.log("home", "更新启动次数:" + getAppStartCount())
    }

    /**
     * This replaces the tick count with an outside value and then immediately runs the duration
     * lucky-coin check and the step-exchange check against it.
     */
    @Synchronized
    fun updateForegroundTime(time: Int) {
        foregroundTime = time
        ErrorReporter.log("home", "更新在线时长:$foregroundTime")
        checkLuckCoinRefresh("times")
        checkStepExchange()
    }

    fun releaseCoinPlayer() {
        coinPlayer?.release()
    }

    fun fetchAdRewards() {

        // The cached "coin_reward_data" entry must be a CoinRewardResponse, or this cast throws
        // before any request is made.
        val coinData = AdvCacheStore.get("coin_reward_data") as CoinRewardResponse

        val params = HashMap<String, String>()
        // The ad-specific amount, ad_expect_gold, is sent as expect_gold to the ad awards
        // endpoint.
        params["expect_gold"] = coinData.ad_expect_gold
        params["type"] = coinData.type
        params["current_tag"] = coinData.current_tag
        params["luck_expect_gold"] = coinData.luck_expect_gold

        HttpClient.post(ApiUrls.adAwardsUrl, params, object : ResponseCallback<AdRewardsEntity>(this) {

            override fun onSuccess(response: Response<AdRewardsEntity>) {

                response.data?.msg?.let {
                    // The server's message, when present, is shown as a toast. The money refresh
                    // runs either way.
                    showShortToast(it)
                }
                postRefreshMoney()
            }

            override fun onFailure(exception: ServerException) {

            }

        })

    }

    fun fetchActivity() {

        HttpClient.get(ApiUrls.popularActivitiesUrl, object : ResponseCallback<ActivityResponse>(this) {

            override fun onSuccess(response: Response<ActivityResponse>) {

                activityLiveData.value = response.data
            }

            override fun onFailure(exception: ServerException) {

            }

        })

    }

    /**
     * This uses the same cached "coin_reward_data" entry as fetchAdRewards, but sends its ad_scene
     * and coin_uuid to the task-coin endpoint.
     */
    fun fetchCoinReward() {
        val coinData = AdvCacheStore.get("coin_reward_data") as CoinRewardResponse
        val params = HashMap<String, String>()
        params["task_type"] = coinData.ad_scene
        params["coin_uuid"] = coinData.coin_uuid
        HttpClient.post(ApiUrls.receiveCoinByTaskUrl, params, object : ResponseCallback<CoinRewardResponse>(this) {

            override fun onSuccess(response: Response<CoinRewardResponse>) {
                // A null payload only shows an error toast. No dialog is shown and no money
                // refresh is posted.
                if (response.data == null) {
                    showShortToast("接口返回出错啦")
                    return
                }
                showShortToast("获取金币成功!")

                // The reward dialog needs a FragmentActivity context. With any other context only
                // the toast and the money refresh happen.
                if (mContext is FragmentActivity) {
                    CoinRewardDialog.show(
                            (mContext as FragmentActivity).supportFragmentManager,
                            response.data!!,
                            response.data!!.reward_type
                    )
                }
                postRefreshMoney()
            }

            override fun onFailure(exception: ServerException) {

            }

        })
    }

    /**
     * Unlike refreshHomeData, this updates the fields and broadcasts without touching the loading,
     * content or error views.
     */
    fun refreshHome() {
        fetchHomeInit()
        fetchOfflineInit()
    }

    /**
     * With "times" this runs on every foreground tick on an io thread. With "limit" it runs only
     * when a caller passes that type.
     */
    fun checkLuckCoinRefresh(type: String) {
        LogUtil.log("home-time", "开始检查是否需要刷新幸运金币 type:$type")

        // 次数
        if (type == "limit") {
            luckLimitInfo?.let {
                val startCount = getAppStartCount()
                // The range is inclusive at both ends. For example, with min 3, max 5 and a start
                // count of 4, a refresh is requested, while a start count of 6 falls through to
                // the background-flag branch.
                if (startCount >= it.next_min_limit_num && startCount <= it.next_max_limit_num) {
                    refreshLuckCoin(type)
                    ErrorReporter.log("home-time", "次数限制在区间内，刷新幸运金币")
                } else {
                    if (it.need_background_refresh) {
                        refreshLuckCoin(type)
                        // The flag is cleared on luckGoldInfo. After home init that field is the
                        // same object as luckLimitInfo.
                        luckGoldInfo?.need_background_refresh = false
                        ErrorReporter.log("home-time", "后台在线时长到达，启动次数金币刷新标记")
                    }
                }
            }
        }

        // 时长
        if (type == "times") {
            luckTimesInfo?.let {
                LogUtil.log("home-time", "需要达到的时长:${it.next_times_num} 当前时长:$foregroundTime")
                // A target below 1 never triggers. For example, with a target of 60, each tick
                // from the 60th onward requests a refresh until a response raises the target or
                // sets is_refresh to 0.
                if (foregroundTime >= it.next_times_num && it.next_times_num >= 1) {
                    ErrorReporter.log("home-time", "前台时长命中，刷新幸运金币 next_times_num:${it.next_times_num} foregroundTime:$foregroundTime")
                    refreshLuckCoin(type)
                }
            }
        }
    }

    fun fetchHomeInit() {
        val params = HashMap<String, String>()
        // The server receives the current app start count with every home-init request.
        params["limit_value"] = getAppStartCount().toString()

        HttpClient.post(ApiUrls.homeInitUrl, params, object : ResponseCallback<HomeInitResponse>(this) {

            override fun onSuccess(response: Response<HomeInitResponse>) {
                ErrorReporter.log("home", "获取首页初始化数据成功!!!")

                // 时长
                luckTimesInfo = response.data?.receive?.luck_times_info
                // 次数
                luckLimitInfo = response.data?.receive?.luck_limit_info
                // luckGoldInfo is aliased to the count-based info, so refreshLuckCoin's null check
                // passes whenever that info arrived.
                luckGoldInfo = luckLimitInfo
                // 刷新数据
                stageInfo = response.data?.receive?.stage_info
                stepExchangeInfo = response.data?.receive?.step_exchange_info
                // The payload is broadcast even when it is null.
                LiveEventBus.get<HomeInitResponse?>(HomeInitResponse::class.java.simpleName).post(response.data)
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.logError("home", "获取首页初始化数据错误!!!", exception)
                // Posting null on failure lets observers of this key react to the error as well.
                LiveEventBus.get<HomeInitResponse?>(HomeInitResponse::class.java.simpleName).post(null)
            }

        })
    }

    fun fetchOfflineInit() {

        // The offline request carries no parameters.
        HttpClient.post(ApiUrls.offlineCoinInfoUrl, null, object : ResponseCallback<OfflineInitResponse>(this) {

            override fun onSuccess(response: Response<OfflineInitResponse>) {
                ErrorReporter.log("home", "获取首页离线收益数据成功!!!")
                offlineInfo = response.data
                LiveEventBus.get<OfflineInitResponse?>(OfflineInitResponse::class.java.simpleName).post(response.data)

            }

            override fun onFailure(exception: ServerException) {
                // A failed fetch clears any earlier offline data, so stale values are not kept.
                offlineInfo = null
                ErrorReporter.logError("home", "获取首页离线收益数据失败!!!", exception)
                LiveEventBus.get<OfflineInitResponse?>(OfflineInitResponse::class.java.simpleName).post(null)
            }

        })
    }

    /**
     * Only the raw payload is broadcast, on "auto_refresh_init". No fields change, and failure
     * posts nothing.
     */
    fun refreshHomeInitSilently() {
        val params = HashMap<String, String>()
        params["limit_value"] = getAppStartCount().toString()

        HttpClient.post(ApiUrls.homeInitUrl, params, object : ResponseCallback<HomeInitResponse>(this) {

            override fun onSuccess(response: Response<HomeInitResponse>) {
                ErrorReporter.log("home", "获取首页初始化数据成功!!!")
                LiveEventBus.get<HomeInitResponse?>("auto_refresh_init").post(response.data)
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.logError("home", "获取首页初始化数据错误!!!", exception)
            }
        })
    }

    fun fetchStageReward() {
        HttpClient.get(ApiUrls.stageUrl, object : ResponseCallback<StageResponse>(this) {

            override fun onSuccess(response: Response<StageResponse>) {

                ErrorReporter.log("home", "阶段奖励刷新成功!!!")

                // The stored stageInfo is what checkStageReward compares against stepCount.
                stageInfo = response.data
                LiveEventBus.get<StageResponse?>(StageResponse::class.java.simpleName).post(response.data)
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.logError("home", "阶段奖励刷新失败!!!")
            }

        })

    }

    /**
     * This only sends ToggleState(true) on "event_report_step_counter_info" and fetches nothing
     * itself.
     */
    fun reportStepCounter() {
        ErrorReporter.log("home", "给计数模块发消息上报步数")

        LiveEventBus.get<ToggleState>("event_report_step_counter_info")
                .post(ToggleState(true))
    }

    /**
     * For example, with next_step_num at 1000 and stepCount at 1200, a step report is sent. With
     * is_refresh at 0 nothing is sent, whatever the steps.
     */
    fun checkStageReward() {

        ErrorReporter.log("home", "检查是否需要刷新阶段奖励!")

        stageInfo?.let {

            ErrorReporter.log("home", "达到步数${it.next_step_num}才能刷新阶段!!!")

            if (it.is_refresh == 0) {
                ErrorReporter.log("home", "is_refresh=0 不允许刷新阶段奖励!!!")
                return
            }

            if (stepCount >= it.next_step_num) {
                ErrorReporter.log("home", "阶段奖励刷新!")
                reportStepCounter()
            }

        }
    }

    fun fetchStepExchange() {
        HttpClient.get(ApiUrls.stepExchangeUrl, object : ResponseCallback<StepExchangeResponse>(this) {

            override fun onFailure(exception: ServerException) {
                ErrorReporter.log("home", "步数兑换信息刷新失败!")
            }

            override fun onSuccess(response: Response<StepExchangeResponse>) {

                ErrorReporter.log("home", "步数兑换信息刷新成功!")

                stepExchangeInfo = response.data

                LiveEventBus.get<StepExchangeResponse?>(StepExchangeResponse::class.java.simpleName).post(response.data)

            }

        })

    }

    /**
     * The step and duration conditions are checked independently. When both hold, two fetches go
     * out from one call.
     */
    fun checkStepExchange() {
        stepExchangeInfo?.let {

            if (it.is_refresh == 0) {
                ErrorReporter.log("home", "步数兑换不允许刷新")
                return
            }

            if (stepCount >= it.next_step_num) {
                ErrorReporter.log("home", "步数增加获取步数金币")
                fetchStepExchange()
            }

            if (foregroundTime >= it.next_times) {
                ErrorReporter.log("home", "在线时长达到，获取金币")
                fetchStepExchange()
            }

        }
    }

    fun updateStepCount(step: Int) {
        stepCount = step
        ErrorReporter.log("home", "更新步数:$stepCount")
        checkStageReward()
        checkStepExchange()
    }

    @Synchronized
    fun resetForegroundTime() {
        foregroundTime = 0
    }

    /**
     * The background timer is stopped first, which also zeroes backgroundTime.
     */
    @Synchronized
    fun startForegroundTimer() {

        ErrorReporter.log("home-time", "开始统计前台时长")
        stopBackgroundTimer()

        // The "IS_QUICKLY_TIME" preference shortens ticks from 1000 ms to 100 ms. Each tick still
        // adds one, so the counts run ten times faster.
        val period = if (SimplePref(AppInit.context, "shuabu_info").getBoolean("IS_QUICKLY_TIME", false)) {
            100L
        } else {
            1000L
        }

        // The first tick comes after 1 ms, then one tick per period.
        foregroundTimer = Observable
                .interval(1L, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<Long> { t ->
                    synchronized(this) { foregroundTime += 1 }
                    // The check runs outside the lock. refreshLuckCoin takes the instance lock on
                    // its own.
                    checkLuckCoinRefresh("times")
                })
    }

    @Synchronized
    fun stopForegroundTimer() {
        ErrorReporter.log("home", "停止前台时间计算器")
        // When no timer is running, only the first log line is written.
        foregroundTimer?.apply {
            ErrorReporter.log("home", "停止前台时间计算器成功!!!")
            dispose()
            foregroundTimer = null
        }
    }

    @Synchronized
    fun startBackgroundTimer() {

        // Both timers are stopped first, so this never runs alongside the foreground timer.
        stopForegroundTimer()
        stopBackgroundTimer()

        ErrorReporter.log("home", "开始统计后台时长")

        // Without count-based info no background timer is started.
        luckLimitInfo?.let {
            ErrorReporter.log("home", "在后台需要达到:${it.next_min_background_time} 秒刷新")
            val period: Long = if (SimplePref(AppInit.context, "shuabu_info").getBoolean("IS_QUICKLY_TIME", false)) {
                100L
            } else {
                1000L
            }
            backgroundTimer = Observable
                    .interval(1L, period, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer<Long> { t ->
                        synchronized(this) { foregroundTime += 1 }
                        // Background ticks raise foregroundTime too, so duration-based targets
                        // keep advancing while in the background.
                        backgroundTime += 1

                        LogUtil.log("home-time", "后台在线时长:$backgroundTime")

                        // The target is reread on every tick, so a new home init changes it
                        // mid-run, and a tick after one with no count-based info does nothing.
                        // With a target of 60, the run ends after 60 callbacks.
                        if (backgroundTime >= (luckLimitInfo?.next_min_background_time ?: return@Consumer)) {
                            // This sets the flag that checkLuckCoinRefresh("limit") reads, then
                            // starts the foreground count from 0 and ends this timer.
                            luckLimitInfo?.need_background_refresh = true
                            resetForegroundTime()
                            stopBackgroundTimer()
                        }
                    })
        }

    }

    @Synchronized
    fun stopBackgroundTimer() {
        ErrorReporter.log("home", "停止后台时间计算器")
        backgroundTimer?.apply {
            ErrorReporter.log("home", "停止后台时间计算器成功!!!")
            dispose()
            // The count is zeroed only when a timer was actually running.
            backgroundTime = 0
            backgroundTimer = null
        }
    }

    fun fetchExtractTaskType(type: String) {

        val params = HashMap<String, String>()

        params["task_type"] = type

        HttpClient.post(ApiUrls.taskInfoUrl, params, object : ResponseCallback<ExtractTaskTypeResponse>(this) {

            override fun onSuccess(response: Response<ExtractTaskTypeResponse>) {
                ErrorReporter.log("CrazyPressedDialog", "1")
                response.data?.let {
                    ErrorReporter.log("CrazyPressedDialog", "2")
                    // A null payload leaves the LiveData unchanged.
                    extractTaskTypeLiveData.value = it
                }
            }

            override fun onFailure(exception: ServerException) {

            }

        })
    }

    /**
     * @param mode 1：手动，2：自动
     */
    fun refreshHomeData(mode: Int, flag: String = "") {

        // Mode 2, the automatic mode, shows the loading view. Mode 1, the manual mode, does not.
        if (mode == 2) {
            showLoading()
        }

        val params = HashMap<String, String>()
        params["limit_value"] = getAppStartCount().toString()
        HttpClient.post(ApiUrls.homeInitUrl, params, object : ResponseCallback<HomeInitResponse>(this) {

            override fun onSuccess(response: Response<HomeInitResponse>) {
                ErrorReporter.log("home", "获取首页初始化数据成功!!!")

                // 时长
                luckTimesInfo = response.data?.receive?.luck_times_info
                // 次数
                luckLimitInfo = response.data?.receive?.luck_limit_info
                luckGoldInfo = luckLimitInfo
                // 刷新数据
                stageInfo = response.data?.receive?.stage_info
                stepExchangeInfo = response.data?.receive?.step_exchange_info

                flag?.isNotEmpty {
                    // The caller's flag is written onto the payload before the broadcast.
                    response.data?.flag = flag
                }
                LiveEventBus.get<HomeInitResponse?>(HomeInitResponse::class.java.simpleName).post(response.data)
                
                // On success the content view is shown in both modes. Any loading view from mode 2
                // is replaced.
                showContent()
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.logError("home", "获取首页初始化数据错误!!!", exception)
                LiveEventBus.get<HomeInitResponse?>(HomeInitResponse::class.java.simpleName).post(null)
                // A NETWORK_ERROR code shows the network-error view. Every other failure shows the
                // generic error view.
                if (exception.exceptionCode == HttpClient.NETWORK_ERROR) {
                    showNetworkError()
                } else {
                    showError()
                }
            }
        })
    }


    fun autoRefreshData(flag: String = "") {
        ErrorReporter.log("home", "autoRefreshData flag:$flag")
        // Mode 2 shows the loading view and passes flag through to the home-init broadcast.
        refreshHomeData(2, flag)
        fetchOfflineInit()
        fetchActivity()
        fetchRedPackageRain()
    }

    fun trackEvent(eventName: String) {
        ExposureTracker.trackExposure("首页", eventName)
    }

    fun trackEventEnd(eventName: String) {
        ExposureTracker.endExpose("首页", eventName)
    }

    fun fetchRedPackageRain() {

        ErrorReporter.log("getTopRedPackage", "开始请求接口")
        HttpClient.get(ApiUrls.redPackageRainUrl, object : ResponseCallback<RedPackageRainInitData>(this) {

            override fun onSuccess(response: Response<RedPackageRainInitData>) {
                ErrorReporter.log("getTopRedPackage", "现金红包接口请求成功" + JsonUtil.toJson(response))
                redPackageLiveData.value = response.data?.cnf
            }

            override fun onFailure(exception: ServerException) {
                ErrorReporter.log("getTopRedPackage", "现金红包接口请求失败code:${exception.exceptionCode}")
                // Failure sets null so observers clear any red-package state they are showing.
                redPackageLiveData.value = null
            }

        })

    }
}
