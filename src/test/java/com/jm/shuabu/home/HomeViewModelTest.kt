/*
 * Builds HomeViewModel on AppInit.context after signIn and checks what it reports through
 * LiveData, its fields and LiveEventBus posts, which posts() records. Each test sets the view
 * model's cached info, calls one entry point, then waits with idleUntil for a reply from
 * BackendServer. money records "refresh_home_money". Touching it in setUp registers its observer
 * before the test body runs and clears anything it has already received.
 */
package com.jm.shuabu.home

import app.boot.AppInit
import app.net.api.ApiUrls
import app.user.AdvCacheStore
import com.jm.reward.entity.TopEntry
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.app.offline
import com.jm.shuabu.home.entity.CoinRewardResponse
import com.jm.shuabu.home.entity.HomeInitResponse
import com.jm.shuabu.home.entity.LuckGoldResponse
import com.jm.shuabu.home.entity.StageResponse
import com.jm.shuabu.home.entity.StepExchangeResponse
import com.shuabu.tool.PrefsManager
import com.shuabu.tool.SimplePref
import com.shuabu.ui.BaseViewModel.Companion.STATUS_CONTENT
import com.shuabu.ui.BaseViewModel.Companion.STATUS_ERROR
import com.shuabu.ui.BaseViewModel.Companion.STATUS_LOADING
import com.shuabu.ui.BaseViewModel.Companion.STATUS_NETWORK_ERROR
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    private lateinit var vm: HomeViewModel
    private val money by lazy { posts("refresh_home_money") }

    @Before
    fun setUp() {
        signIn()
        vm = HomeViewModel(AppInit.context)
        money.clear()
    }

    @Test
    fun initLoadsHomeAndTheStatusFollowsTheReply() {
        val status = mutableListOf<Int>()
        vm.status.observeForever { status.add(it) }
        val inits = posts(HomeInitResponse::class.java.simpleName)
        vm.onInit()
        // LOADING is emitted synchronously by onInit, before any reply.
        assertEquals(STATUS_LOADING, status[0])
        idleUntil { inits.size == 1 && vm.activityLiveData.value != null && vm.redPackageLiveData.value != null && vm.offlineInfo != null }
        assertEquals(STATUS_CONTENT, status.last())
        assertNotNull(vm.luckGoldInfo)
        // After init, the limit info and the shown lucky coin info are the same object.
        assertSame(vm.luckLimitInfo, vm.luckGoldInfo)

        vm.manualRefresh()
        idleUntil { inits.size == 2 }
        // A manual refresh adds only a CONTENT entry. It never goes back through LOADING.
        assertEquals(listOf(STATUS_LOADING, STATUS_CONTENT, STATUS_CONTENT), status)

        val silent = posts("auto_refresh_init")
        vm.luckGoldInfo = null
        // A silent refresh posts auto_refresh_init instead of the HomeInitResponse event, and
        // leaves luckGoldInfo empty.
        vm.refreshHomeInitSilently()
        idleUntil { silent.size == 1 }
        assertEquals(2, inits.size)
        assertNull(vm.luckGoldInfo)

        // With an empty access token, the reply is posted as null and the status becomes ERROR.
        PrefsManager.get(AppInit.context).put("HTTP_ACCESS_TOKEN", "")
        vm.refreshHomeData(2)
        idleUntil { inits.size == 3 }
        assertNull(inits[2])
        assertEquals(STATUS_ERROR, status.last())

        offline {
            // Inside offline nothing answers, so the status becomes NETWORK_ERROR.
            vm.refreshHomeData(1)
            idleUntil { inits.size == 4 }
        }
        assertEquals(STATUS_NETWORK_ERROR, status.last())
    }

    @Test
    fun luckCoinRefreshesByCountOrTimeUnlessClosed() {
        val lucks = posts(LuckGoldResponse::class.java.simpleName)
        // The limit range is 3 to 5. A start count of 6 is outside it, yet the background mark is
        // still consumed. A count of 5 with is_refresh set to 1 sends "limit". Foreground time 60
        // reaching next_times_num 60 sends "times".
        val limit = LuckGoldResponse().apply { next_min_limit_num = 3; next_max_limit_num = 5; need_background_refresh = true }
        vm.refreshLuckCoin("limit")
        vm.luckLimitInfo = limit
        vm.luckGoldInfo = limit
        vm.luckTimesInfo = LuckGoldResponse().apply { is_refresh = 1 }
        HomeApp.homeSp.putInt("app_start_count", 6)
        // Out of range, the background mark asks and is_refresh 0 refuses; a times target below 1 never fires.
        vm.checkLuckCoinRefresh("limit")
        assertFalse(limit.need_background_refresh)
        vm.updateForegroundTime(5)
        limit.is_refresh = 1
        HomeApp.homeSp.putInt("app_start_count", 5)
        vm.checkLuckCoinRefresh("limit")
        idleUntil { lucks.size == 1 }
        vm.luckTimesInfo!!.next_times_num = 60
        vm.updateForegroundTime(60)
        idleUntil { lucks.size == 2 }
        assertEquals(listOf("limit", "times"), lucks.map { (it as LuckGoldResponse).type })
        // The server moves each target past the value sent: 5 starts, 60 ticks.
        assertEquals(6, vm.luckLimitInfo!!.next_min_limit_num)
        assertEquals(120, vm.luckTimesInfo!!.next_times_num)
        // The latest reply, the "times" one, becomes the shown lucky coin info.
        assertSame(lucks[1], vm.luckGoldInfo)
    }

    @Test
    fun oneTimerAtATimeAndTheBackgroundRunMarksTheRefresh() {
        SimplePref(AppInit.context, "shuabu_info").put("IS_QUICKLY_TIME", true)
        vm.luckLimitInfo = LuckGoldResponse().apply { next_min_background_time = 5 }
        vm.startForegroundTimer()
        idleUntil { vm.foregroundTime >= 3 }
        // Starting the background timer stops the foreground count and resets it to 0. Reaching
        // next_min_background_time of 5 sets need_background_refresh and resets the background
        // count.
        vm.startBackgroundTimer()
        idleUntil { vm.luckLimitInfo!!.need_background_refresh }
        Thread.sleep(300)
        assertEquals(0, vm.foregroundTime)
        assertEquals(0, vm.backgroundTime)

        // A refresh with no count-based info leaves a running background count with no target.
        val errors = mutableListOf<Throwable>()
        // Collects errors that RxJava could not deliver, so the null limit info below has to raise
        // none while the timer runs.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        vm.startBackgroundTimer()
        vm.luckLimitInfo = null
        Thread.sleep(300)
        vm.stopBackgroundTimer()
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun stepChecksAskForTheReportAndTheExchange() {
        val reports = posts("event_report_step_counter_info")
        val exchanges = posts(StepExchangeResponse::class.java.simpleName)
        vm.stageInfo = StageResponse().apply { next_step_num = 1000 }
        // is_refresh 0 blocks 2000 steps. 999 steps stays under the stage's 1000. Foreground time
        // 100 meets next_times 100 and asks for the exchange without a report. 1000 steps sends a
        // report and a second exchange.
        vm.stepExchangeInfo = StepExchangeResponse().apply { next_step_num = 1000; next_times = 100 }
        vm.updateStepCount(2000)
        vm.stageInfo!!.is_refresh = 1
        vm.stepExchangeInfo!!.is_refresh = 1
        vm.updateStepCount(999)
        vm.updateForegroundTime(100)
        idleUntil { exchanges.size == 1 }
        assertEquals(0, reports.size)
        vm.updateStepCount(1000)
        idleUntil { exchanges.size == 2 }
        assertEquals(1, reports.size)
    }

    @Test
    fun claimsRefreshWhatTheirTypeNamesAndCachedRewardsPay() {
        val reports = posts("event_report_step_counter_info")
        val coins = posts(CoinRewardResponse::class.java.simpleName)
        val exchanges = posts(StepExchangeResponse::class.java.simpleName)
        ask<Any>(ApiUrls.reportStepsUrl, "walk_steps" to "2000")
        val stage = ask<StageResponse>(ApiUrls.stageUrl)
        // A "stage" claim posts one coin reward, posts true as the money refresh, and triggers one
        // step report.
        vm.claimCoinReward(stage.expect_gold, "stage", stage.current_tag, "")
        idleUntil { coins.size == 1 }
        assertEquals(listOf<Any?>(true), money)
        assertEquals(1, reports.size)

        val exchange = ask<StepExchangeResponse>(ApiUrls.stepExchangeUrl)
        // A "step_exchange" claim refreshes the exchange instead, with no further coin reward.
        vm.claimCoinReward(exchange.expect_gold, "step_exchange", exchange.current_tag, "")
        idleUntil { exchanges.size == 1 && money.size == 2 }
        assertEquals(1, coins.size)

        // fetchAdRewards pays the cached coin_reward_data and shows the toast with its 20 coins.
        AdvCacheStore.put("coin_reward_data", coins[0])
        vm.fetchAdRewards()
        idleUntil { money.size == 3 }
        assertEquals("恭喜获得20金币", ShadowToast.getTextOfLatestToast())

        ask<Any>(ApiUrls.reportStepsUrl, "walk_steps" to "4000")
        AdvCacheStore.put("step_reward_data", ask<StepExchangeResponse>(ApiUrls.stepExchangeUrl))
        var paid: StepExchangeResponse? = null
        // The callback gets the paid exchange. The exchange posted after it carries an empty
        // current_tag.
        vm.claimStepExchangeReward { paid = it }
        idleUntil { paid != null && money.size == 4 }
        assertEquals("", (exchanges.last() as StepExchangeResponse).current_tag)

        vm.fetchExtractTaskType("crazy_dot")
        idleUntil { vm.extractTaskTypeLiveData.value != null }
        val task = vm.extractTaskTypeLiveData.value!!
        // The cached reward reuses the crazy dot task's coin_uuid, so fetchCoinReward pays that
        // task.
        AdvCacheStore.put("coin_reward_data", CoinRewardResponse().apply { ad_scene = "crazy_dot"; coin_uuid = task.coin_uuid!! })
        vm.fetchCoinReward()
        idleUntil { money.size == 5 }
        assertEquals("获取金币成功!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun countDownEntryAndCoinSoundReachTheirCallers() {
        // task_type comes back exactly as sent, trailing & included, with the status enable.
        vm.requestActivityTime("crazy_dot&")
        var entry: TopEntry? = null
        vm.fetchHomeEntry { entry = it }
        idleUntil { vm.activityTimeLiveData.value != null && entry != null }
        assertEquals("crazy_dot&", vm.activityTimeLiveData.value!!.task_type)
        assertEquals("enable", vm.activityTimeLiveData.value!!.count_down_status)

        // Every source gets a 60 ms duration and no preparation delay, so the shadow player can
        // start playing at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60, 0) }
        vm.playCoinSound()
        assertTrue(vm.coinPlayer!!.isPlaying)
    }
}
