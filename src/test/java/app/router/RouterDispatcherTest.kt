/*
 * Drives RouterDispatcher through raw urls, route paths built with extensions such as addWebUrl,
 * addParam, needLogin and addExtra, and shuabu schemas, then reads the started intents. The login
 * path runs LoginActivity, whose Weixin button starts WeixinAuthActivity. The auth result logs the
 * user in on BackendServer, posts a login event carrying the extra, and opens the successTo
 * schema. The weixin helper starts the auth page with a chosen type so its result codes can be
 * read.
 */
package app.router

import android.app.Application
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.account.R
import com.jm.account.weixin.WeixinAuthActivity
import com.jm.shuabu.api.webview.WebViewActivity
import com.jm.shuabu.api.webview.WebViewFragment
import com.jm.shuabu.app.TestApp
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.app.offline
import com.jm.shuabu.mine.ui.SettingActivity
import com.shuabu.entity.LoginResult
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.BackendServer

/** Links through RouterDispatcher, and the WeChat login they lead to when one needs a login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class RouterDispatcherTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val router = RouterDispatcher.instance

    /**
     * Each call takes the next started intent off Robolectric's queue, so the reads must follow
     * the order in which pages were started.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    private fun weixin(type: String) = Robolectric.buildActivity(WeixinAuthActivity::class.java,
        Intent(app, WeixinAuthActivity::class.java).putExtra("type", type)).setup().get()

    @Test
    fun linksOpenTheirPages() {
        router.navigateRaw("http://m.rd.stepapp.example/sign?day=3")
        val web = next()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://m.rd.stepapp.example/sign?day=3", web.getStringExtra("web_url"))
        // A web link's query parameters are also copied into the intent as extras.
        assertEquals("3", web.getStringExtra("day"))

        val page = router.fetchFragment("/base/fragment/webview".addWebUrl("http://a.example/").addParam("show_title", "0"))
        assertEquals("http://a.example/", (page as WebViewFragment).requireArguments().getString("web_url"))
        // An unknown route gives null rather than throwing.
        assertNull(router.fetchFragment("/no/such/page"))

        router.openSchema("shuabu://page/mine/activity/setting?from=push")
        val schema = next()
        // openSchema only starts SchemeActivity. Its create resolves the schema and starts the
        // target page with the query as extras.
        Robolectric.buildActivity(SchemeActivity::class.java, schema).create()
        val setting = next()
        assertEquals(SettingActivity::class.java.name, setting.component!!.className)
        assertEquals("push", setting.getStringExtra("from"))
    }

    @Test
    fun needLoginLinkSignsInWithWeixinThenLandsOnIt() {
        router.navigate("/mine/activity/setting".needLogin().addExtra("mine"), false)
        val login = next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("mine", login.getStringExtra("jump_login_extra"))
        // successTo is the route rebuilt as a schema with need_login and the extra as query
        // parameters, so the target page opens after login.
        assertEquals("shuabu://page/mine/activity/setting?need_login=1&jump_login_extra=mine", login.getStringExtra("successTo"))

        val results = ArrayList<LoginResult>()
        LiveEventBus.get("login", LoginResult::class.java).observeForever { results.add(it) }
        val page = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        page.findViewById<View>(R.id.login_weixin).performClick()
        val auth = next()
        assertEquals("weixin_login", auth.getStringExtra("type"))
        val weixin = Robolectric.buildActivity(WeixinAuthActivity::class.java, auth).setup().get()
        // The auth page finishes once its login request has returned.
        idleUntil { weixin.isFinishing }

        assertEquals("mine", results.single().extra)
        // A successful login also finishes the LoginActivity.
        assertTrue(UserManager.isLogin() && page.isFinishing)
        val user = BackendServer.users.values.single()
        // The token of the single server user is stored for later requests.
        assertEquals(user.token, PrefsManager.get(app).getString("HTTP_ACCESS_TOKEN", ""))
        assertEquals(SettingActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun weixinAuthAnswersFailsOrIsLeft() {
        val auth = weixin("weixin")
        idleUntil { auth.isFinishing }
        // Type weixin answers with result code 1213 and a non-empty ext_info.
        assertEquals(1213, shadowOf(auth).resultCode)
        assertTrue(shadowOf(auth).resultIntent.getStringExtra("ext_info")!!.isNotEmpty())

        // With the network cut, a weixin_login attempt ends with code 1111 and leaves the user
        // logged out.
        offline {
            val failed = weixin("weixin_login")
            idleUntil { failed.isFinishing }
            assertEquals(1111, shadowOf(failed).resultCode)
            assertFalse(UserManager.isLogin())
        }

        val left = weixin("")
        // With an empty type the page waits until touched, and a touch finishes it.
        left.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(left.isFinishing)
    }
}
