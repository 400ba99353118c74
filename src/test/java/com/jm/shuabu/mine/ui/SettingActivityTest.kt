/*
 * Robolectric tests of SettingActivity, its develop page and its logout dialog, using the helpers
 * from MineFragmentTest.kt. Each test starts with no user held; the logout and visitor cases sign
 * in first. Logout is checked in two rounds on one page. Cancelling keeps the server's token.
 * Confirming drops it, posts a logged-out login event, and clears the held user and the stored
 * token.
 */
package com.jm.shuabu.mine.ui

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import app.net.api.ApiUrls
import app.user.UserManager
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.app.DevelopActivity
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.mine.R
import com.shuabu.entity.LoginResult
import com.shuabu.tool.PrefsManager
import com.shuabu.tool.SimplePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Before
    fun setUp() = freshUser()

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.view(id: Int) = findViewById<TextView>(id)

    @Test
    fun showsTheCacheInWholeMegabytesAndClearsIt() {
        val cache = Glide.getPhotoCacheDir(app)!!
        // 2 MiB plus 1 MiB less one byte is 3,145,727 bytes, shown as 2MB, so the size is rounded
        // down to whole megabytes.
        File(cache, "a").writeBytes(ByteArray(2 * 1024 * 1024))
        File(cache, "b").writeBytes(ByteArray(1024 * 1024 - 1))
        val page = open()
        assertEquals("2MB", page.view(R.id.tv_cacheNum).text.toString())
        page.view(R.id.tv_deleteCache).performClick()
        assertEquals("0MB", page.view(R.id.tv_cacheNum).text.toString())
        // Clearing removes the cache directory itself, not only its files.
        assertFalse(cache.exists())
    }

    @Test
    fun linksOpenTheAgreementsTheDevelopPageAndPersonalInfoThroughLogin() {
        val page = open()
        page.view(R.id.tv_protocol).performClick()
        assertEquals(ApiUrls.serviceAgreementUrl, started()!!.getStringExtra("web_url"))
        page.view(R.id.tv_private_protocol).performClick()
        assertEquals(ApiUrls.privacyAgreementUrl, started()!!.getStringExtra("web_url"))
        // The develop page is reached by a long press on the title bar's title.
        page.findViewById<View>(R.id.include).findViewById<View>(R.id.tv_title).performLongClick()
        assertEquals(DevelopActivity::class.java.name, started()!!.component!!.className)
        page.view(R.id.tv_person_info).performClick()
        // With no user held, the person-info tap doesn't open the page directly but starts one
        // whose successTo extra carries that page's route with need_login=1.
        assertEquals("shuabu://page/mine/activity/person_info?need_login=1", started()!!.getStringExtra("successTo"))
        assertEquals(View.GONE, page.view(R.id.tv_logout).visibility)
    }

    @Test
    fun developPageStoresTheSwitchesThatTheAppReads() {
        val page = Robolectric.buildActivity(DevelopActivity::class.java).setup().get()
        page.findViewById<CheckBox>(R.id.dev_debug).performClick()
        page.findViewById<CheckBox>(R.id.dev_quick_time).performClick()
        page.findViewById<RadioButton>(R.id.dev_host_1).performClick()
        val info = SimplePref(app, "shuabu_info")
        // After one tap each, both checkboxes are stored as true in the shuabu_info prefs file.
        assertTrue(info.get("is_open_debug", false) && info.get("IS_QUICKLY_TIME", false))
        // dev_host_1 sets host type 1.
        assertEquals(1, ApiUrls.getHttpHostType())
    }

    @Test
    fun logoutAsksThenLogsOutOnTheServerAndForgetsTheUser() {
        signIn()
        fetchUser()
        val events = mutableListOf<Boolean>()
        LiveEventBus.get("login", LoginResult::class.java).observeForever { events += it.isLogin }
        val page = open()
        page.view(R.id.tv_logout).performClick()
        idleUntil { page.supportFragmentManager.findFragmentByTag("") != null }
        val dialog = page.supportFragmentManager.findFragmentByTag("") as LogoutDialog
        // The dialog can't be dismissed by back or an outside touch.
        assertFalse(dialog.isCancelable)
        dialog.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        idleUntil { page.supportFragmentManager.findFragmentByTag("") == null }
        // Cancelling sent no logout: the server still holds the one token from signIn.
        assertEquals(1, BackendServer.tokens.size)

        page.view(R.id.tv_logout).performClick()
        idleUntil { page.supportFragmentManager.findFragmentByTag("") != null }
        (page.supportFragmentManager.findFragmentByTag("") as LogoutDialog).requireView()
            .findViewById<View>(R.id.tv_confirm).performClick()
        // The login event marks that the confirmed logout has finished.
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf(false), events)
        assertEquals(0, BackendServer.tokens.size)
        assertFalse(UserManager.isLogin())
        assertNull(UserManager.getUser())
        assertEquals("", PrefsManager.get(app).getString("HTTP_ACCESS_TOKEN", ""))
    }

    @Test
    fun aVisitorSeesNeitherLogoutNorPersonalInfo() {
        signIn(visitor = true)
        val page = open()
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tv_logout, R.id.tv_person_info).map { page.view(it).visibility })
    }
}
