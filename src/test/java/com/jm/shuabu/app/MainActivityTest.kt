/*
 * Launches MainActivity against BackendServer and checks its start-up work. This covers fetching
 * the app config into AppInit and prefs, a single guest login, the five bottom tabs and their
 * pages, the routes and notification taps that pick a tab, and the date-change broadcast. Before
 * each test AppInit is enabled and its config cleared. Every value posted on the login, config,
 * date and notification keys is recorded in events. launch keeps each controller so that tearDown
 * can pause, stop and destroy every MainActivity a test created.
 */
package com.jm.shuabu.app

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import app.boot.AppInit
import app.net.api.ApiUrls
import app.router.addWebUrl
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.shuabu.R
import com.jm.shuabu.home.HomeApp
import com.jm.shuabu.widget.xtablayout.XTabLayout
import com.shuabu.entity.LoginResult
import com.shuabu.event.NotificationEvent
import com.shuabu.tool.PrefsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.BackendServer

/** The app from its start: MainApp, then MainActivity with its tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Values from all watched keys share this list, so checks filter by type or count.
     */
    private val events = ArrayList<Any?>()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        AppInit.setEnabled(true)
        AppInit.setHomeInitCfg(null)
        listOf("login", "app_init_cfg_changed", "date_changed", NotificationEvent::class.java.simpleName)
            .forEach { key -> LiveEventBus.get<Any?>(key).observeForever { events.add(it) } }
    }

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controllers.add(controller)
        // Tests read mainFragment's view and children right after launch, so the wait ends only
        // once it is resumed.
        idleUntil { controller.get().mainFragment.isResumed }
        return controller.get()
    }

    private fun loadConfig(alpha: Boolean = false) {
        AppInit.fetchAppConfig { }
        // setUp cleared the config, so the wait cannot end on a null config. It ends once a
        // fetched config with the expected alpha flag is stored.
        idleUntil { AppInit.getHomeInitCfg()?.alpha == alpha }
    }

    /**
     * Reads from mainFragment's view, so it needs a launched activity.
     */
    private val MainActivity.tabs get() = mainFragment.requireView().findViewById<XTabLayout>(R.id.tab_layout)

    /** The tab fragments MainFragment shows, in tab order. */
    private val MainActivity.shown: List<Fragment>
        get() = mainFragment.childFragmentManager.fragments.filter { !it.isHidden }

    @Test
    fun startFetchesConfigAndLogsInAsGuestOnce() {
        loadConfig()
        // The config-changed event posts true.
        assertTrue(events.contains(true))
        // The fetched config is also copied into prefs.
        assertEquals(20000, PrefsManager.get(app).get("step_exchange_step", 0))
        assertEquals("http://m.rd.stepapp.example/task", PrefsManager.get(app).getString("MISSION_TASK_URL", ""))

        launch()
        idleUntil { events.any { it is LoginResult } }
        val user = BackendServer.users.values.single()
        assertEquals(user.uid, UserManager.simplePref.getString("user_id", ""))
        assertTrue(UserManager.simplePref.getBoolean("user_is_guest_login", false))
        assertTrue(UserManager.isLogin())
        assertEquals(user.token, PrefsManager.get(app).getString("HTTP_ACCESS_TOKEN", ""))

        launch()
        // The sleep lets any late background request reach the server before the looper runs. A
        // second launch must leave one server user and one login event.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, BackendServer.users.size)
        assertEquals(1, events.count { it is LoginResult })
    }

    @Test
    fun eachTabShowsItsOwnPage() {
        val activity = launch(Intent(app, MainActivity::class.java).putExtra("routeUrl", "/home/fragment/home"))
        // The home route shows only HomeFragment.
        assertEquals("HomeFragment", activity.shown.single().javaClass.simpleName)
        // The cash-out tab, open before the config came, shows the page of the config's url.
        activity.tabs.getTabAt(2)!!.tabView.performClick()
        val cash = "http://m.rd.stepapp.example/cash"
        BackendServer.settings.getAsJsonObject("init").addProperty("show_lottery_popup_url", cash)
        AppInit.fetchAppConfig { }
        // The check reads the shown page's WebView, because the new url arrives only after the
        // fetch.
        idleUntil { activity.shown.single().view?.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadedUrl } == cash }
        // Index i holds tab i's fragment name and web_url. Tab 1 loads the web base url, tab 2 the
        // cash url, and home and mine take none.
        val pages = listOf("HomeFragment" to null, "WebViewFragment" to ApiUrls.getWebBaseUrl(), "WebViewFragment" to cash,
            "MissionFragment" to "http://m.rd.stepapp.example/task", "MineFragment" to null)
        // Going from 4 down to 0 from tab 2 makes every click a change of tab.
        for (i in 4 downTo 0) {
            activity.tabs.getTabAt(i)!!.tabView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val page = activity.shown.single()
            assertEquals(i, activity.tabs.getSelectedTabPosition())
            assertEquals(pages[i], page.javaClass.simpleName to page.arguments?.getString("web_url"))
        }
        // Tabs 1 and 2 share a route; the url's page picks between them.
        controllers.last().newIntent(Intent().putExtra("routeUrl", "/base/fragment/webview".addWebUrl(cash)))
        shadowOf(Looper.getMainLooper()).idle()
        // The cash url resolves to tab 2 rather than tab 1.
        assertEquals(2, activity.tabs.getSelectedTabPosition())
    }

    @Test
    fun disabledTabsOpenLoginAndAlphaHidesThem() {
        AppInit.setEnabled(false)
        val activity = launch()
        activity.tabs.getTabAt(2)!!.tabView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // With AppInit disabled, tab 2 opens LoginActivity, and the selection and page stay on
        // home.
        assertEquals(0, activity.tabs.getSelectedTabPosition())
        assertEquals("HomeFragment", activity.shown.single().javaClass.simpleName)

        BackendServer.settings.getAsJsonObject("init").addProperty("alpha", true)
        loadConfig(alpha = true)
        val alpha = launch()
        val gone = (0..4).map { alpha.tabs.getTabAt(it)!!.tabView.visibility == View.GONE }
        // An alpha config hides tabs 1 to 3 and the phone icon, leaving home and mine visible.
        assertEquals(listOf(false, true, true, true, false), gone)
        assertEquals(View.GONE, alpha.mainFragment.requireView().findViewById<View>(R.id.get_phone_icon).visibility)
    }

    @Test
    fun notificationTapSelectsItsTab() {
        val intent = Intent(app, MainActivity::class.java)
            .putExtra("jump_url_from_notification_service", "shuabu://page/mine/fragment/mine")
            .putExtra("notification_id_str", "7").putExtra("message_type", "")
        val activity = launch(intent)
        // The notification's schema names the mine page, so tab 4 is selected.
        assertEquals(4, activity.tabs.getSelectedTabPosition())
        assertEquals("MineFragment", activity.shown.single().javaClass.simpleName)
        // The "7" extra reaches NotificationEvent as the number 7.
        assertEquals(7, (events.single { it is NotificationEvent } as NotificationEvent).notificationId)

        controllers.last().newIntent(Intent().putExtra("routeUrl", "/zuanzuan/fragment/zuanzuan"))
        shadowOf(Looper.getMainLooper()).idle()
        // The zuanzuan route selects tab 3.
        assertEquals(3, activity.tabs.getSelectedTabPosition())

        // The app's own notification leads to the task tab.
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        // A tap while the app runs goes to this page's onNewIntent, not to a new page.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(tap.component!!, 0).launchMode)
        // Launching with the notification's saved intent lands on tab 3.
        assertEquals(3, launch(tap).tabs.getSelectedTabPosition())

        val front = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create()
        // A start flagged as brought to front finishes during create.
        assertTrue(front.get().isFinishing)
        // Closing it leaves the running page's shared state alone.
        front.destroy()
        assertTrue(MainActivity.checkActive())
    }

    @Test
    fun newDayPostsOnceAndResetsStartCount() {
        launch()
        HomeApp.homeSp.putInt("app_start_count", 3)
        // A stored date in the past makes the next date change count as a new day.
        PrefsManager.get(app).put("get_today_date", "2000/01/01")
        events.clear()
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        // Two broadcasts still yield a single true on date_changed.
        assertEquals(listOf<Any?>(true), events)
        // The new day resets app_start_count from 3 to 0.
        assertEquals(0, HomeApp.homeSp.getInt("app_start_count", -1))
    }
}
