/*
 * Hosts MissionFragment in a bare FragmentActivity and checks what the task tab shows for each
 * kind of ad. open writes the ad config for "i_zhuanzhuan_ad" into BackendServer's settings,
 * obtains the fragment by route with the task URL appended, and commits it. The tests then wait
 * with idleUntil for replies, and check views, activity starts taken from the shadow application's
 * queue, and the statistics BackendServer recorded. startedClasses empties that queue, so calling
 * it before an action discards the starts that came earlier.
 */
package com.jm.shuabu.app

import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.adv.AdvApi
import app.user.AdvCacheStore
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import app.router.RouterDispatcher
import app.router.addWebUrl
import app.ui.reward.RewardFlow
import com.common.biz.viewmodel.DoudiViewModel
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.shuabu.R
import com.shuabu.entity.HomeInitCfgResp
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

/** The task tab as MainFragment opens it, against the backend and ad SDK stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MissionFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The web view must end up with this address as its last loaded URL, which shows that open
     * passes it through the route.
     */
    private val taskUrl = "http://m.rd.stepapp.example/task"

    /**
     * The settings are written before the fragment exists so that its ad request sees them. The
     * cached entry is removed, otherwise an earlier test's ad would be served instead. commitNow
     * makes requireView valid on return.
     */
    private fun open(adJson: String): Pair<MissionFragment, View> {
        BackendServer.settings.getAsJsonObject("ads").add("i_zhuanzhuan_ad", JsonParser.parseString(adJson))
        AdvApi.getAdSp().remove("i_zhuanzhuan_ad") // the ad cache outlives each test's app
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The cast fails the test if the route yields any other fragment.
        val fragment = RouterDispatcher.instance.fetchFragment("/zuanzuan/fragment/zuanzuan".addWebUrl(taskUrl)) as MissionFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment to fragment.requireView()
    }

    /**
     * The generic return type lets each call site choose the view class without a cast.
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)

    /**
     * generateSequence stops at the first null, so this drains every pending start in order.
     * Starts without a component appear as null entries.
     */
    private fun startedClasses() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * Sends only ACTION_DOWN at point (1,1) and returns whether a view consumed it. The tests rely
     * on the login overlay consuming it.
     */
    private fun touch(view: View) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

    @Test
    fun feedAdShowsItsTextsAndDownloadControls() {
        // ad_type 0 with an img_position_id produces the list-item ad, whose title, description
        // and source texts are built from that slot id.
        val (_, view) = open("""{"ad_type":0,"ad_info":{"img_position_id":"pic-zz"}}""")
        assertEquals(taskUrl, shadowOf(view.find<WebView>(R.id.web_view)).lastLoadedUrl)
        idleUntil { view.findViewById<TextView>(R.id.btn_listitem_creative)?.text == "开始下载" }
        assertEquals("Ad pic-zz", view.find<TextView>(R.id.tv_listitem_ad_title).text)
        assertEquals("A plain ad for slot pic-zz", view.find<TextView>(R.id.tv_listitem_ad_desc).text)
        assertEquals("stand-in", view.find<TextView>(R.id.tv_listitem_ad_source).text)

        val creative = view.find<TextView>(R.id.btn_listitem_creative)
        val stop = view.find<TextView>(R.id.btn_listitem_stop)
        // The first click on the stop control starts the download at 0%, and the second pauses it.
        // Remove then puts the creative button back to the label it showed before the download.
        stop.performClick()
        assertEquals("0%", creative.text)
        assertEquals("下载中", stop.text)
        stop.performClick()
        assertEquals("下载暂停", stop.text)
        view.find<View>(R.id.btn_listitem_remove).performClick()
        assertEquals("开始下载", creative.text)
    }

    @Test
    fun selfAdShowsItsMaterialAndOpensItsTarget() {
        // ad_type 4 carries its own material. Its name goes into the desc view and its target_url
        // becomes the page opened on click.
        val selfAd = """{"ad_type":4,"ad_info":{"request_id":"r4","material_content":
                {"name":"走路赚金币","target_url":"http://m.rd.stepapp.example/self"}}}"""
        val (_, view) = open(selfAd)
        idleUntil { view.findViewById<TextView>(R.id.desc)?.text == "走路赚金币" && "picture_ad_show" in BackendServer.statistics }
        // Drains earlier starts so that the next started activity after the click is the ad's
        // target.
        startedClasses()
        view.find<View>(R.id.fl_ad).performClick()
        idleUntil { "picture_ad_button" in BackendServer.statistics }
        assertEquals("http://m.rd.stepapp.example/self", shadowOf(app).nextStartedActivity.getStringExtra("web_url"))

        // One that comes after the page closed is dropped.
        val (late, _) = open(selfAd)
        // The cache is emptied so that the wait below ends only once the late reply has been
        // handled. The fragment is removed before that reply arrives.
        AdvCacheStore.put(JalveNorData::class.java.simpleName, null)
        late.parentFragmentManager.beginTransaction().remove(late).commitNow()
        idleUntil { AdvApi.getJalveNorData() != null }
    }

    @Test
    fun floatButtonsComeFromTheConfigAndGuardLogin() {
        // With is_self_task_show set to 1 before opening, the float box is visible and holds an
        // image.
        PrefsManager.get(app).put("is_self_task_show", 1)
        // ad_type -1 opens the page without an ad.
        val (_, view) = open("""{"ad_type":-1}""")
        val box = view.find<ViewGroup>(R.id.web_bxmContainer)
        assertEquals(View.VISIBLE, box.visibility)
        assertTrue(box.getChildAt(0) is android.widget.ImageView)
        startedClasses()
        // While logged out, a touch on the login overlay is consumed and starts only
        // LoginActivity.
        assertTrue(touch(view.find(R.id.web_bxmLogin)))
        assertEquals(listOf(LoginActivity::class.java.name), startedClasses())

        // This config hides the zhuanzhuan float and turns on the task float from ssp "bxm" with
        // spot-9. Posting it on the bus replaces the box's image with a single text view. The
        // login guard still holds after the swap.
        val cfg = """{"float_index":{"zhuanzhuan":{"show":0,"img":"","url":""}},
            "float_button":{"task":{"show":1,"ssp":"bxm","spot_id":"spot-9"}}}"""
        LiveEventBus.get<HomeInitCfgResp>("INIT_CFG_CHANGED_data").post(JsonUtil.fromJson(cfg, HomeInitCfgResp::class.java))
        idleUntil { box.childCount == 1 && box.getChildAt(0) is TextView }
        assertEquals("Ad spot-9", (box.getChildAt(0) as TextView).text)
        assertTrue(touch(view.find(R.id.web_bxmLogin)))
        assertEquals(listOf(LoginActivity::class.java.name), startedClasses())
    }

    @Test
    fun rewardPageOpensOnlyWhenTheLuckyCoinsAreOn() {
        // With status 0, openRewardPage shows no RewardFlow. With 1, it shows one. The check uses
        // is rather than null because an earlier dialog may still be the latest.
        val (fragment, _) = open("""{"ad_type":-1}""")
        DoudiViewModel.Store.getInstance().setStatus(0)
        fragment.openRewardPage()
        assertFalse(ShadowDialog.getLatestDialog() is RewardFlow)
        DoudiViewModel.Store.getInstance().setStatus(1)
        fragment.openRewardPage()
        assertTrue((ShadowDialog.getLatestDialog() as RewardFlow).isShowing)
    }
}
