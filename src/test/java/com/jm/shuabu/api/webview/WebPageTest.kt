/*
 * Drives WebViewActivity's WebViewClient with shuabu links and checks where each one leads. Two
 * links are posted on LiveEventBus keys. The clock link opens a dialog over the page and keeps its
 * close callback. A jump_adv link stores its callback in AdvCacheStore, opens a reward video, and
 * evaluates the callback as JavaScript when the video page finishes. Other schemas start their
 * activity. The second test posts BackFlagMessage events on show_float_button and follows the
 * floating button they put on the activity's decor view.
 */
package com.jm.shuabu.api.webview

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import app.adv.AdvApi
import app.user.AdvCacheStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.adver.GdtRewardAdPage
import com.jm.shuabu.R
import com.jm.shuabu.api.event.BackFlagMessage
import com.jm.shuabu.app.TestApp
import com.jm.shuabu.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The web page and the float button: what a page's links and a BackFlagMessage lead to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class WebPageTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper until nothing is due, so the work a click posted is settled before
     * checking.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun pageShowsItsUrlAndHandsOnItsLinks() {
        val intent = Intent(app, WebViewActivity::class.java)
            .putExtra("web_url", "http://m.rd.stepapp.example/task").putExtra("show_title", "0")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("http://m.rd.stepapp.example/task", shadowOf(web).lastLoadedUrl)
        // show_title "0" hides the title view.
        assertEquals(View.GONE, page.findViewById<TextView>(R.id.web_title).visibility)

        val events = ArrayList<String?>()
        listOf("web_show_dialog", "h5_adv_dialog", "show_clock_dialog_for_h5").forEach { key ->
            LiveEventBus.get(key, String::class.java).observeForever { events.add("$key:$it") }
        }
        val client = shadowOf(web).webViewClient
        @Suppress("DEPRECATION")
        fun click(url: String) = client.shouldOverrideUrlLoading(web, url).also { idle() }

        // An http link returns false, so the WebView loads it itself.
        assertEquals(false, click("http://m.rd.stepapp.example/other"))
        click("shuabu://page/h5/pop_reward_dialog?coin=5")
        click("shuabu://page/h5/pop_adv_dialog?title=ad")
        click("shuabu://page/h5/jump/clock?onClose=closed&from=task")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() // over this page
        // Walks the baseContext wrappers from the dialog's context to the first Activity, which
        // must be this page.
        assertSame(page, generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.first { it is Activity })
        click("shuabu://page/h5/jump_adv?ad_scene=random_reward&callback=onReward")
        assertEquals(listOf("web_show_dialog:shuabu://page/h5/pop_reward_dialog?coin=5",
            "h5_adv_dialog:shuabu://page/h5/pop_adv_dialog?title=ad", "show_clock_dialog_for_h5:closed"), events)
        // The clock link's onClose value is kept under this key as well as posted.
        assertEquals("closed", AdvCacheStore.get("h5_clock_close_function"))
        assertEquals("onReward", AdvCacheStore.get(AdvApi.h5Callback))
        var ad: Intent? = null
        // The ad loads before the video page starts, so the wait keeps the first started intent.
        idleUntil { shadowOf(app).nextStartedActivity?.also { ad = it } != null }
        Robolectric.buildActivity(GdtRewardAdPage::class.java, ad).setup().get().finish()
        idle()
        // Finishing the video page makes the web page call the stored callback with no arguments.
        assertEquals("javascript:onReward()", shadowOf(web).lastEvaluatedJavascript)
        // A page that asks with no callback still gets its video, and no call after it.
        click("shuabu://page/h5/jump_adv?ad_scene=random_reward")
        idleUntil { shadowOf(app).nextStartedActivity?.also { ad = it } != null }
        Robolectric.buildActivity(GdtRewardAdPage::class.java, ad).setup().get().finish()
        idle()
        // lastEvaluatedJavascript still holds the earlier call, which shows no new script ran.
        assertEquals("javascript:onReward()", shadowOf(web).lastEvaluatedJavascript)

        // A schema for a native page returns true and starts that activity.
        assertEquals(true, click("shuabu://page/mine/activity/setting"))
        assertEquals("com.jm.shuabu.mine.ui.SettingActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun backFlagAddsOneButtonThatOpensItsUrl() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView as ViewGroup
        fun post(url: String?) = LiveEventBus.get("show_float_button", BackFlagMessage::class.java)
            .post(BackFlagMessage(activity, url)).also { idle() }
        // Only decor children with the floating_button id count.
        fun buttons() = (0 until decor.childCount).map { decor.getChildAt(it) }.filter { it.id == R.id.floating_button }

        post(null)
        post("shuabu://page/mine/activity/setting")
        // After a null post and a url post, exactly one button exists.
        val button = buttons().single()
        // The button sits at 80 percent of the display height.
        assertEquals(app.resources.displayMetrics.heightPixels * 0.8f, button.y)
        button.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        // This button starts nothing when clicked and stays on the decor view.
        assertEquals(1, buttons().size)

        decor.removeView(button)
        // With the old button removed, a new post adds a fresh one.
        post("shuabu://page/mine/activity/setting")
        buttons().single().performClick()
        assertEquals("shuabu://page/mine/activity/setting", shadowOf(app).nextStartedActivity.dataString)
        // Clicking it starts an intent with the url as data and removes the button.
        assertEquals(0, buttons().size)
    }
}
