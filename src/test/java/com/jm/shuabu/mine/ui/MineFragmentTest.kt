/*
 * Robolectric tests of MineFragment against BackendServer, plus package-level helpers that the
 * other tests in this package also call. Each test starts with no user held. It may sign in
 * through LoginViewModel, then adds the fragment to a bare FragmentActivity and waits with
 * idleUntil for its list to fill. started() takes one recorded Intent and drains the rest, so each
 * check sees only what its own tap launched. Login state is shared through UserManager and prefs,
 * so every test that needs a user calls signIn before open.
 */
package com.jm.shuabu.mine.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RobolectricTestRunner
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.account.LoginViewModel
import com.jm.shuabu.api.webview.WebViewActivity
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.mine.MultiGroupHistogramView
import com.jm.shuabu.mine.R
import com.shuabu.entity.LoginResult
import com.shuabu.tool.PrefsManager
import com.shuabu.ui.BaseViewModel
import kotlinx.android.synthetic.main.mine_fragment_mine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter.BASIC_ISO_DATE

/**
 * A getter, so each read returns the application Robolectric made for the current test rather than
 * one captured earlier.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

/** A fresh start: no user in memory from an earlier test (TestApp binds UserManager's prefs). */
fun freshUser() = UserManager.clearUser()

/** Signs in as the WeChat login page does; a visitor is what a guest login leaves behind. */
fun signIn(visitor: Boolean = false) {
    var done = false
    // The observer is attached before login is called, so the reply sets done however quickly it
    // arrives.
    LoginViewModel(app).apply { loginResult().observeForever { done = true } }.login("code-1", "0")
    idleUntil { done }
    // Written only once the login reply is in, so the flag ends as given even if the login path
    // stores this key; false is written too, not left out.
    UserManager.simplePref.put("user_is_guest_login", visitor)
}

/** Stores the signed-in user as the home page does at start. */
fun fetchUser() {
    UserManager.fetchUserInfo(BaseViewModel(app))
    idleUntil { UserManager.getUser() != null }
}

/** The page that the last tap started, and clears the record. */
fun started(): Intent? = shadowOf(app).nextStartedActivity.also { while (shadowOf(app).nextStartedActivity != null) Unit }

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @Before
    fun setUp() = freshUser()

    /**
     * Attaches with commitNow so the fragment's views exist on return, waits until the adapter has
     * items, then calls started() to drop whatever intents opening produced, so a test's first
     * started() sees only its tap.
     */
    private fun open(): MineFragment {
        val f = MineFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idleUntil { f.recyclerView.adapter!!.itemCount > 0 }
        started()
        return f
    }

    @Test
    fun loggedOutShowsTheLoginPromptAndItsTapsOpenLogin() {
        val f = open()
        assertEquals(listOf("点击登录", "— —", "— —"), listOf(f.tv_name, f.tv_gold_coin, f.tv_money).map { it.text.toString() })
        assertEquals(View.GONE, f.iv_edit.visibility)
        for (v in listOf(f.tv_name, f.ll_coin, f.ct_money)) {
            v.performClick()
            assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
        }
    }

    @Test
    fun signedInShowsTheUserAndOpensItsPages() {
        signIn()
        val f = open()
        // The share banner and the ad banner load beside the user.
        idleUntil { f.tv_name.text != "点击登录" && f.mine_share_banner.visibility == View.VISIBLE && f.layout_mine_text_pic_adv.childCount > 0 }
        // signIn did not store the user, so this is non-null only because the fragment loaded it
        // during the wait above.
        val user = UserManager.getUser()!!
        assertEquals(user.nickname, f.tv_name.text.toString())
        assertEquals(listOf("0", "0.00"), listOf(f.tv_gold_coin, f.tv_money).map { it.text.toString() })
        assertEquals("每天走路领金币", f.tv_phone_num.text.toString())
        assertEquals("邀请码：${user.invite_code}", f.tv_nickName.text.toString())

        f.tv_copy.performClick()
        assertEquals("已复制！", ShadowToast.getTextOfLatestToast())
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(user.invite_code, clip.getItemAt(0).text.toString())

        f.ll_coin.performClick()
        // Coin and money pages open as web pages whose web_url extra is the URL carried by the
        // user object.
        assertEquals(user.coin!!.url, started()!!.getStringExtra("web_url"))
        f.ct_money.performClick()
        assertEquals(user.balance!!.url, started()!!.getStringExtra("web_url"))
        f.iv_setting.performClick()
        assertEquals(SettingActivity::class.java.name, started()!!.component!!.className)
        f.iv_edit.performClick()
        assertEquals(PersonInfoActivity::class.java.name, started()!!.component!!.className)
        // The first panel is the settings page, opened through need_login.
        f.recyclerView.layoutManager!!.findViewByPosition(0)!!.performClick()
        assertEquals(SettingActivity::class.java.name, started()!!.component!!.className)
        f.mine_share_banner.performClick()
        assertEquals(WebViewActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun theStepsPanelListsTheServersDaysAndATapShowsADaysExercise() {
        signIn()
        val today = LocalDate.now()
        // Steps are keyed by day as yyyyMMdd strings; today and yesterday are set, and the day
        // before is left out.
        BackendServer.users.values.last().steps.apply {
            put(today.format(BASIC_ISO_DATE), 3880)
            put(today.minusDays(1).format(BASIC_ISO_DATE), 7000)
        }
        open().recyclerView.layoutManager!!.findViewByPosition(2)!!.performClick()
        // Built from the Intent the panel tap started, so the extras it carried reach the page.
        val page = Robolectric.buildActivity(StepListActivity::class.java, started()).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount == 7 }
        // Newest day first: today 3880, yesterday 7000, and the day before, absent on the server,
        // shows 0.
        assertEquals(listOf(3880, 7000, 0), (0..2).map { (list.getChildAt(it) as MultiGroupHistogramView).data!!.value })
        list.getChildAt(1).performClick()
        val stats = page.findViewById<TextView>(R.id.tv_exercise)
        idleUntil { stats.text.isNotEmpty() }
        // For yesterday's 7000 steps the page shows 4.90 km, 280 kcal and 70 minutes, which is 0.7
        // m, 0.04 kcal and 0.6 s per step.
        assertEquals("距离4.90公里  消耗280千卡  用时70分钟", stats.text.toString())
    }

    @Test
    fun aVisitorGetsTheVisitorLoginAndNoEdit() {
        signIn(visitor = true)
        val f = open()
        idleUntil { f.visitor_login.visibility == View.VISIBLE }
        assertEquals(View.GONE, f.iv_edit.visibility)
        f.tv_name.performClick()
        assertNull(started())
    }

    @Test
    fun aLoginEventReloadsThePage() {
        signIn()
        val f = open()
        idleUntil { f.tv_name.text != "点击登录" }
        // Dropping the token makes the reload that the event triggers see a logged-out user.
        PrefsManager.get(app).remove("HTTP_ACCESS_TOKEN")
        // Set by hand so the assert below shows that the reload also stops the refresh spinner.
        f.swipe_refresh.isRefreshing = true
        LiveEventBus.get<LoginResult>("login").post(LoginResult(false))
        idleUntil { f.tv_name.text == "点击登录" }
        assertEquals(false, f.swipe_refresh.isRefreshing)
        assertEquals(View.GONE, f.tv_copy.visibility)
    }
}
