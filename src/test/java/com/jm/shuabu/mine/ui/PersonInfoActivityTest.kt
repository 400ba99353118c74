/*
 * Robolectric tests of PersonInfoActivity and ModifyNameActivity, using the sign-in helpers from
 * MineFragmentTest.kt. The profile page shows the user held by UserManager, or fetches one from
 * the server when none is held, and closes when that fetch fails. The nickname page reads the held
 * user. A save updates the server, the held user and the MINE_USER_DOMAIN prefs entry, and posts
 * the update_user_nickname event.
 */
package com.jm.shuabu.mine.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import app.net.api.ApiUrls
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.mine.R
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PersonInfoActivityTest {

    @Before
    fun setUp() = freshUser()

    private fun text(page: android.app.Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheStoredUserFollowsNicknameChangesAndOpensTheNicknamePage() {
        signIn()
        // fetchUser makes UserManager hold the user before the page opens, so the page has a held
        // user to show.
        fetchUser()
        val user = UserManager.getUser()!!
        val page = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        assertEquals(listOf(user.uid, user.nickname), listOf(text(page, R.id.tv_id_num), text(page, R.id.tv_realName)))
        LiveEventBus.get<String>("update_user_nickname").post("小明")
        idleUntil { text(page, R.id.tv_realName) == "小明" }
        page.findViewById<View>(R.id.tv_name).performClick()
        assertEquals(ModifyNameActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun withoutAStoredUserAsksTheServerAndClosesWhenItGetsNone() {
        signIn()
        val page = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        idleUntil { text(page, R.id.tv_id_num).isNotEmpty() }
        // The id field shows the uid, so this also proves the server's users map is keyed by uid
        // and holds only the account just signed in.
        assertEquals(BackendServer.users.keys.single(), text(page, R.id.tv_id_num))

        UserManager.clearUser()
        val url = ApiUrls.userCenterIndexUrl
        // Points the user-center request at a path the server lacks, so the fetch fails; ApiUrls
        // is shared by later tests, hence the restore in finally.
        ApiUrls.userCenterIndexUrl = ApiUrls.baseApiUrl + "no_such_api"
        try {
            val failed = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
            idleUntil { failed.isFinishing }
        } finally {
            ApiUrls.userCenterIndexUrl = url
        }
    }

    @Test
    fun nicknamePageRefusesAnEmptyNameThenSavesANewOne() {
        // With no user held (setUp cleared it), the nickname page closes at once.
        assertTrue(Robolectric.buildActivity(ModifyNameActivity::class.java).setup().get().isFinishing)
        signIn()
        fetchUser()
        val server = BackendServer.users.values.single()
        val old = server.nickname
        val events = mutableListOf<String>()
        LiveEventBus.get("update_user_nickname", String::class.java).observeForever { events += it }
        val page = Robolectric.buildActivity(ModifyNameActivity::class.java).setup().get()
        val name = page.findViewById<EditText>(R.id.et_name)
        assertEquals(old, name.text.toString())
        page.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("", name.text.toString())
        val save = page.findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_right)
        save.performClick()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        // Gives any request the refused save might have sent time to reach the server before the
        // unchanged name is checked.
        Thread.sleep(200)
        assertEquals(old, server.nickname)
        assertFalse(page.isFinishing)

        name.setText("小明")
        save.performClick()
        idleUntil { page.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("小明", "小明"), listOf(server.nickname, UserManager.getUser()!!.nickname))
        assertTrue(PrefsManager.get(app).getString("MINE_USER_DOMAIN", "").contains("小明"))
        // Exactly one event, carrying the new name.
        assertEquals(listOf("小明"), events)
    }
}
