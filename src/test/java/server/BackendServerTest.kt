package server

import android.app.Application
import android.os.Looper
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.jm.reward.CoinRewardConfig
import com.jm.shuabu.api.entity.AdInfo
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import com.jm.shuabu.home.entity.ActivityTimeResponse
import com.jm.shuabu.home.entity.CoinRewardResponse
import com.jm.shuabu.home.entity.DoudiInfo
import com.jm.shuabu.home.entity.ExtractTaskTypeResponse
import com.jm.shuabu.home.entity.HomeInitResponse
import com.jm.shuabu.home.entity.LuckGoldResponse
import com.jm.shuabu.home.entity.OfflineInitResponse
import com.jm.shuabu.home.entity.StageResponse
import com.jm.shuabu.home.entity.StepExchangeResponse
import com.shuabu.entity.GuestModeResp
import com.shuabu.entity.LoginUser
import com.shuabu.entity.UserDomain
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.PrefsManager
import com.shuabu.tool.SimplePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The backend stand-in's rules, asked through the app's own HttpClient and read into its entities. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendServerTest {

    @Before
    fun setUp() {
        AppInit.context = RuntimeEnvironment.getApplication()
        SimplePref(AppInit.context, "develop_info").putInt("HTTP_HOST_TYPE", 0)
        BackendServer.start()
        BackendServer.reset()
    }

    private inline fun <reified T> call(url: String, vararg params: Pair<String, String>): Any {
        var result: Any? = null
        HttpClient.post(url, mapOf(*params), object : ResponseCallback<T>() {
            override fun onSuccess(response: Response<T>) { result = response.data ?: Unit }
            override fun onError(exception: ServerException) { result = exception }
        })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result!!
    }

    private inline fun <reified T> ok(url: String, vararg params: Pair<String, String>): T =
        call<T>(url, *params).let { if (it is ServerException) throw it else it as T }

    private fun failCode(result: Any) = (result as ServerException).exceptionCode

    private fun guest(): LoginUser {
        val user = ok<GuestModeResp>(ApiUrls.guestLoginUrl).content
        PrefsManager.get(AppInit.context).put("HTTP_ACCESS_TOKEN", user.access_token)
        return user
    }

    private fun coins() = ok<UserDomain>(ApiUrls.userCenterIndexUrl).coin!!.amount

    private fun walk(steps: Int) = ok<Any>(ApiUrls.reportStepsUrl, "walk_steps" to "$steps")

    @Test
    fun userIsKnownByTokenUntilLogout() {
        val user = guest()
        val domain = ok<UserDomain>(ApiUrls.userCenterIndexUrl)
        assertEquals(user.uid, domain.uid)
        assertEquals(true, domain.is_login)
        assertEquals("0", domain.coin!!.amount)
        assertEquals(3, domain.panels!!.size)

        ok<Any>(ApiUrls.setNicknameUrl, "nickname" to "走路达人")
        assertEquals("走路达人", ok<UserDomain>(ApiUrls.userCenterIndexUrl).nickname)
        assertEquals(1003, failCode(call<Any>(ApiUrls.setNicknameUrl, "nickname" to " ")))

        ok<Any>(ApiUrls.logoutUrl)
        assertFalse(ok<UserDomain>(ApiUrls.userCenterIndexUrl).is_login)
        assertEquals(401, failCode(call<Any>(ApiUrls.homeInitUrl)))
    }

    @Test
    fun wechatCodeFindsItsUserAgain() {
        val first = ok<LoginUser>(ApiUrls.extConnectCallbackUrl, "code" to "device-code")
        val again = ok<LoginUser>(ApiUrls.extConnectCallbackUrl, "code" to "device-code")
        assertEquals(first.uid, again.uid)
        assertEquals(0, again.is_register)
        assertNotEquals(first.access_token, again.access_token)
        assertNotEquals(first.uid, ok<LoginUser>(ApiUrls.extConnectCallbackUrl, "code" to "other").uid)
        assertEquals(1002, failCode(call<LoginUser>(ApiUrls.extConnectCallbackUrl, "code" to "")))
    }

    @Test
    fun stagesFollowStoredStepsAndPayOnce() {
        guest()
        walk(3500)
        walk(100)
        var stage = ok<StageResponse>(ApiUrls.stageUrl)
        assertEquals(3500, stage.steps)
        assertEquals("20", stage.expect_gold)
        assertEquals(3000, stage.next_step_num)

        val params = arrayOf("type" to "stage", "current_tag" to stage.current_tag, "expect_gold" to "999")
        assertEquals("20", ok<CoinRewardResponse>(ApiUrls.awardsUrl, *params).amount)
        assertEquals(1001, failCode(call<CoinRewardResponse>(ApiUrls.awardsUrl, *params)))
        assertEquals("20", coins())

        stage = ok<HomeInitResponse>(ApiUrls.homeInitUrl).receive!!.stage_info!!
        assertEquals("40", stage.expect_gold)
        ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "stage", "current_tag" to stage.current_tag)
        stage = ok<StageResponse>(ApiUrls.stageUrl)
        assertEquals("", stage.current_tag)
        assertEquals(6000, stage.next_step_num)
        assertEquals(1, stage.is_refresh)
    }

    @Test
    fun luckCoinTargetGrowsUntilTheDailyCap() {
        guest()
        var luck = ok<LuckGoldResponse>(ApiUrls.luckUrl, "type" to "times", "type_value" to "10")
        assertEquals("", luck.current_tag)
        assertEquals(60, luck.next_times_num)
        for (i in 1..5) {
            luck = ok(ApiUrls.luckUrl, "type" to "times", "type_value" to "${60 * i}")
            assertEquals(60 * i + 60, luck.next_times_num)
            assertEquals("20", luck.expect_gold_2)
            ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "times", "current_tag" to luck.current_tag, "expect_gold" to "20")
        }
        assertEquals("100", coins())
        luck = ok(ApiUrls.luckUrl, "type" to "times", "type_value" to "1000")
        assertEquals(0, luck.is_refresh)
        assertEquals("", luck.current_tag)
        luck = ok(ApiUrls.luckUrl, "type" to "limit", "type_value" to "1")
        ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "limit", "current_tag" to luck.current_tag)
        luck = ok(ApiUrls.luckUrl, "type" to "limit", "type_value" to "1")
        assertEquals("", luck.current_tag)
        assertEquals(2, luck.next_min_limit_num)
    }

    @Test
    fun stepExchangeTakesWholeUnitsOnce() {
        guest()
        walk(3500)
        var exchange = ok<StepExchangeResponse>(ApiUrls.stepExchangeUrl)
        assertEquals("30", exchange.expect_gold)
        assertEquals("3000", exchange.steps)
        assertEquals(4000, exchange.next_step_num)
        ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "step_exchange", "current_tag" to exchange.current_tag)
        exchange = ok(ApiUrls.stepExchangeUrl)
        assertEquals("", exchange.current_tag)
        assertEquals(4000, exchange.next_step_num)
        walk(4200)
        assertEquals("10", ok<StepExchangeResponse>(ApiUrls.stepExchangeUrl).expect_gold)
    }

    @Test
    fun rewardVideoDoublesOnlyOnce() {
        guest()
        walk(1000)
        val tag = ok<StageResponse>(ApiUrls.stageUrl).current_tag
        val reward = ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "stage", "current_tag" to tag)
        assertEquals(1, reward.is_ad)
        val twice = ok<CoinRewardResponse>(ApiUrls.receiveCoinByTaskUrl, "task_type" to reward.ad_scene, "coin_uuid" to reward.coin_uuid)
        assertEquals(0, twice.is_ad)
        assertEquals("40", twice.total_gold)
        assertEquals(1001, failCode(call<Any>(ApiUrls.receiveCoinByTaskUrl, "coin_uuid" to reward.coin_uuid)))
        assertEquals(1001, failCode(call<Any>(ApiUrls.adAwardsUrl, "type" to "stage", "current_tag" to tag)))
    }

    @Test
    fun taskCountDownRunsFromTheLastClaim() {
        guest()
        val task = ok<ExtractTaskTypeResponse>(ApiUrls.taskInfoUrl, "task_type" to "crazy_dot")
        assertEquals("enable", task.status)
        ok<CoinRewardResponse>(ApiUrls.receiveCoinByTaskUrl, "task_type" to task.ad_scene!!, "coin_uuid" to task.coin_uuid!!)
        assertEquals("50", coins())

        var time = ok<ActivityTimeResponse>(ApiUrls.taskCountDownUrl, "task_type" to "crazy_dot")
        assertEquals("disable", time.count_down_status)
        assertTrue(time.count_down_time in 295..300)
        assertEquals(null, ok<ExtractTaskTypeResponse>(ApiUrls.taskInfoUrl, "task_type" to "crazy_dot").coin_uuid)
        BackendServer.timeShift = 301_000
        time = ok(ApiUrls.taskCountDownUrl, "task_type" to "crazy_dot")
        assertEquals("enable", time.count_down_status)
        BackendServer.settings.getAsJsonObject("rewards").getAsJsonObject("tasks").getAsJsonObject("crazy_dot").addProperty("daily_max", 1)
        assertEquals("complete", ok<ActivityTimeResponse>(ApiUrls.taskCountDownUrl, "task_type" to "crazy_dot").count_down_status)
        assertEquals(1004, failCode(call<Any>(ApiUrls.taskCountDownUrl, "task_type" to "nope")))
    }

    @Test
    fun offlineCoinsAccruePerPeriod() {
        guest()
        BackendServer.timeShift = 3_700_000
        val offline = ok<OfflineInitResponse>(ApiUrls.offlineCoinInfoUrl)
        assertEquals("30", offline.offline_coin_num)
        assertEquals("600", offline.cnf!!.period_time)
        ok<CoinRewardResponse>(ApiUrls.awardsUrl, "type" to "offline_reward", "expect_gold" to "30")
        assertEquals("30", coins())
        assertEquals("0", ok<OfflineInitResponse>(ApiUrls.offlineCoinInfoUrl).offline_coin_num)
    }

    @Test
    fun luckyCoinsAreClaimedByUuid() {
        guest()
        val info = ok<DoudiInfo>(ApiUrls.randomCoinUrl, "position" to "2")
        assertEquals(1, info.show)
        assertEquals("random_reward", info.pop!!.ad_scene)
        val config = ok<CoinRewardConfig>(ApiUrls.awardsUrl, "type" to "random_reward", "current_tag" to info.curr_uuid, "expect_gold" to "${info.coin}")
        assertEquals("15", config.coin)
        BackendServer.settings.getAsJsonObject("rewards").getAsJsonObject("random_coin").addProperty("daily_max", 1)
        assertEquals(0, ok<DoudiInfo>(ApiUrls.randomCoinUrl).show)
    }

    @Test
    fun adsAnswerPerSceneAndStatisticsCount() {
        val self = ok<AdInfo>(ApiUrls.newAdUrl, "ad_scene" to "i_home_ad")
        assertEquals(4, self.ad_type)
        assertEquals("走路赚金币", JsonUtil.fromJson(self.ad_info, JalveNorData::class.java)!!.material_content.name)
        assertEquals(-1, ok<AdInfo>(ApiUrls.newAdUrl, "ad_scene" to "i_home_ad", "ad_type" to "2").ad_type)
        assertEquals(-1, ok<AdInfo>(ApiUrls.newAdUrl, "ad_scene" to "v_unknown").ad_type)
        repeat(2) { ok<Any>(ApiUrls.adStatisticUrl, "params" to "{\"click_pos\":\"ad_show\"}") }
        assertEquals(2, BackendServer.statistics["ad_show"])
    }
}
