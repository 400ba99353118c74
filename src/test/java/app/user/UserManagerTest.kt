/*
 * Checks how UserManager keeps the user in the MINE_USER_DOMAIN pref as JSON. Fetching stores the
 * server's user, clearing removes it, profile setters write their fields, and getters read from
 * the pref when nothing is held in memory. freshUser runs before each test, so the pref and the
 * memory copy start empty.
 */
package app.user

import org.robolectric.RobolectricTestRunner
import com.jm.shuabu.mine.ui.app
import com.jm.shuabu.mine.ui.fetchUser
import com.jm.shuabu.mine.ui.freshUser
import com.jm.shuabu.mine.ui.signIn
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    private val stored get() = PrefsManager.get(app).getString("MINE_USER_DOMAIN", "")

    @Before
    fun setUp() = freshUser()

    /** Puts the user JSON in the prefs with no copy in memory, as a fresh start finds it. */
    private fun store(json: String) {
        UserManager.clearUser()
        PrefsManager.get(app).putString("MINE_USER_DOMAIN", json)
    }

    @Test
    fun fetchStoresTheUserAndClearDropsIt() {
        signIn()
        fetchUser()
        // signIn created exactly one server user, and its key is the uid.
        val uid = BackendServer.users.keys.single()
        assertEquals(uid, UserManager.getUid())
        assertTrue(stored.contains(uid))
        UserManager.clearUser()
        assertNull(UserManager.getUser())
        // clearUser empties both the memory copy and the pref, which reads back as an empty
        // string.
        assertEquals("", stored)
    }

    @Test
    fun profileEditsAreStoredForTheNextStart() {
        store("""{"uid":"u1"}""")
        UserManager.setAge("30")
        UserManager.setWeight("70")
        UserManager.setStepTarget(8000)
        // Each edit lands in the pref, and earlier edits are kept: after the third call all three
        // fields are there.
        assertTrue(stored.contains(""""age":"30""""))
        assertTrue(stored.contains(""""weight":"70""""))
        assertTrue(stored.contains(""""step_target":8000"""))
    }

    @Test
    fun weightParsesWholeNumbersOnly() {
        // With no stored weight the value is 0.
        assertEquals(0, UserManager.getWeightValue())
        store("""{"weight":"65"}""")
        assertEquals(65, UserManager.getWeightValue())
        store("""{"weight":"65.5"}""")
        // A decimal weight is not a whole number, so it also gives 0.
        assertEquals(0, UserManager.getWeightValue())
    }
}
