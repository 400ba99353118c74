/*
 * Checks AdvApi's ad loading against BackendServer. Image scenes are cached in the ad prefs under
 * an i_-prefixed key with a time stamp. They are reused until cleanExpiredAdCache removes them.
 * Self ads stay in memory, and video scenes start their ad page activity. Before each test the ad
 * prefs are emptied and the server's init settings are pushed into AppInit, so the app and the
 * server start from the same config. Coin claims, the ad order list and the Shuabao jump counter
 * are also covered.
 */
package app.adv

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import app.boot.AppInit
import app.jalvenor.debug.DebugFlags
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.adver.CsjRewardAdPage
import com.jm.adver.GdtRewardAdPage
import com.jm.adver.JalveNorAdPage
import com.jm.adver.ShuabaoAdPage
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.api.entity.AdInfo
import com.shuabu.entity.HomeInitCfgResp
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class AdvApiTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Per-scene ad responses on the server. serve adds or replaces one, so the next uncached load
     * receives it.
     */
    private val ads get() = BackendServer.settings.getAsJsonObject("ads")

    @Before
    fun setUp() {
        AdvApi.getAdSp().getAll().keys.forEach(AdvApi.getAdSp()::remove) // it outlives each test's app
        init()
    }

    /** The same config on the server (the app fetches it at start) and in the app. */
    private fun init(change: JsonObject.() -> Unit = {}) {
        // change is applied to the server's own init object, so the server and the app keep seeing
        // the same config afterwards.
        val init = BackendServer.settings.getAsJsonObject("init").apply(change)
        AppInit.setHomeInitCfg(JsonUtil.fromJson(init.toString(), HomeInitCfgResp::class.java))
    }

    private fun serve(scene: String, json: String) = ads.add(scene, JsonParser.parseString(json))

    private fun load(scene: String, type: Int = AdvApi.typeVideo, typeName: String = ""): AdInfo {
        var got: AdInfo? = null
        // loadAd answers through a callback, so load runs the looper until the callback has
        // delivered an AdInfo.
        AdvApi.loadAd(scene, type, typeName) { got = it }
        idleUntil { got != null }
        return got!!
    }

    @Test
    fun imageScenesAreCachedUntilTheyExpire() {
        assertEquals("pic-user", load("user_ad", AdvApi.typeImage).pic_id)
        serve("i_user_ad", """{"ad_type":0,"ad_info":{"img_position_id":"pic-new"}}""")
        // Still the first id, because the cached entry wins over the newly served response.
        assertEquals("pic-user", load("user_ad", AdvApi.typeImage).pic_id)

        val sp = AdvApi.getAdSp()
        // Setting the stored time stamp to 1 makes the entry old enough for cleanExpiredAdCache to
        // drop it.
        sp.put("i_user_ad", sp.get("i_user_ad", "").replace(Regex("\"time\":\\d+"), "\"time\":1"))
        AdvApi.cleanExpiredAdCache()
        assertEquals("pic-new", load("user_ad", AdvApi.typeImage).pic_id)
        // The refetched entry carries a current time stamp, so a second clean keeps it in the
        // prefs.
        AdvApi.cleanExpiredAdCache()
        assertEquals("pic-new", JsonUtil.fromJson(sp.get("i_user_ad", ""), AdInfo::class.java)!!.pic_id)

        // With ad_id_time at -1 the cached entry is not reused, and the newly served pic-3 comes
        // back.
        init { addProperty("ad_id_time", -1) }
        serve("i_user_ad", """{"ad_type":0,"ad_info":{"img_position_id":"pic-3"}}""")
        assertEquals("pic-3", load("user_ad", AdvApi.typeImage).pic_id)
    }

    @Test
    fun selfAdsStayInMemoryOnly() {
        assertEquals(4, load("home_ad", AdvApi.typeImage).ad_type)
        // ad_type 4 is a self ad. Its data is held by AdvApi in memory, and nothing is written
        // under i_home_ad.
        assertEquals("req-home", AdvApi.getJalveNorData()!!.request_id)
        assertEquals("", AdvApi.getAdSp().get("i_home_ad", ""))
    }

    @Test
    fun videoAdsOpenTheirPage() {
        fun page(scene: String, typeName: String = ""): Intent {
            load(scene, typeName = typeName)
            return shadowOf(app).nextStartedActivity
        }
        serve("v_self", """{"ad_type":2,"ad_info":{"request_id":"r2"}}""")
        val csj = page("coin_reward_dialog")
        assertEquals(CsjRewardAdPage::class.java.name, csj.component!!.className)
        // positionId comes from the served config for that scene.
        assertEquals("video-coin", csj.getStringExtra("positionId"))
        assertEquals(csj.component, page("coin_reward_dialog").component) // a second video opens too
        assertEquals(GdtRewardAdPage::class.java.name, page("random_reward").component!!.className)
        assertEquals(JalveNorAdPage::class.java.name, page("self").component!!.className)
        // debugOpen lets typeName "2" pick ShuabaoAdPage. The finally block resets it so later
        // tests see it off.
        DebugFlags.debugOpen = true
        try {
            assertEquals(ShuabaoAdPage::class.java.name, page("none", "2").component!!.className)
        } finally {
            DebugFlags.debugOpen = false
        }
    }

    @Test
    fun claimCoinRewardRefreshesTheHomeMoney() {
        val user = BackendServer.User().apply { uid = "ad-user"; token = "ad-token" }
        // Registering the token on the server and storing it as HTTP_ACCESS_TOKEN lets the claim
        // request authenticate as this user.
        BackendServer.tokens[user.token] = user
        PrefsManager.get(app).putString("HTTP_ACCESS_TOKEN", user.token)
        var refreshed: Boolean? = null
        LiveEventBus.get("refresh_home_money", Boolean::class.java).observeForever { refreshed = it }
        // Reset after observing, so only a value posted by the claim counts.
        refreshed = null

        AdvApi.claimCoinReward("100", "task_ad")
        idleUntil { ShadowToast.getTextOfLatestToast() == "领取金币成功" }
        assertEquals(true, refreshed)
        // The claimed "100" is credited to the user's coins on the server.
        assertEquals(100L, user.coins)
        refreshed = null
        AdvApi.claimCoinReward("100000", "task_ad") // above the server's max_gold
        idleUntil { ShadowToast.getTextOfLatestToast() == "领取金币失败" }
        // A rejected claim posts no refresh.
        assertEquals(null, refreshed)
    }

    @Test
    fun nextAdOrderFollowsTheConfiguredList() {
        // Orders 1, 3 and 7 map to 2, 99 and 99 from the configured list.
        assertEquals(listOf(2, 99, 99), listOf(1, 3, 7).map(AdvApi::nextAdOrder))
    }

    @Test
    fun shuabaoJumpsFirstAtItsCountThenEverySpacing() {
        val prefs = PrefsManager.get(app)
        prefs.putInt("first_import_sbao_video", 3)
        prefs.putInt("spacing_import_sbao_video", 2)
        var jumps = ""
        // With first 3 and spacing 2, the calls indexed 0 to 7 jump at index 2 (the third call)
        // and at 5, after two skipped calls. The next jump would fall past the loop.
        repeat(8) { i -> ShuabaoJumpHelper.checkJumpToShuabao { jumps += i } }
        assertEquals("25", jumps)

        // Once this package is installed, no further call jumps.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.jm.video" })
        repeat(4) { ShuabaoJumpHelper.checkJumpToShuabao { jumps += "x" } }
        assertEquals("25", jumps)
    }
}
