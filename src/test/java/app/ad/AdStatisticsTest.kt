/*
 * Exercises the ad reporting helpers under Robolectric. Material events are merged into the
 * caller's map before they reach BackendServer.statistics. AppInstallManager dedupes download
 * urls, and InstallResultActivity passes install results to the registered observers.
 * CountdownHelper ticks on the main looper. The manager is a singleton and the server is shared,
 * so the call order inside each test matters.
 */
package app.ad

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import com.jm.shuabu.api.util.InstallResultActivity
import com.shuabu.tool.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdStatisticsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun reportsSendCommonFieldsAndTheMaterialsOwn() {
        val data = JsonUtil.fromJson(
            """{"request_id":"r1","seller_id":"s1","material_content":{"name":"n1","type":"7"}}""", JalveNorData::class.java
        )
        val sent = hashMapOf("click_pos" to "picture_ad_show")
        // reportMaterialEvent fills the given map in place, which is why the fields are read back
        // from sent afterwards.
        AdStatistics.reportMaterialEvent(sent, data)
        val keys = listOf("platform", "is_login", "carrier", "request_id", "seller_id", "ad_material_title", "ad_type")
        // The type of "7" reads back as ad_type "0", and carrier is empty.
        assertEquals(listOf("android", "0", "", "r1", "s1", "n1", "0"), keys.map { sent[it] })
        val plain = hashMapOf("click_pos" to "ad_show")
        // With null data, seller_id is still added as an empty string, while request_id is left
        // out.
        AdStatistics.reportMaterialEvent(plain, null)
        assertEquals("", plain["seller_id"])
        assertNull(plain["request_id"])
        AdStatistics.reportPictureAdClick(data)
        // There are three reports: two material events and one click. The wait ends once all are
        // on the server, keyed by their click_pos.
        idleUntil { BackendServer.statistics.size == 3 }
        assertEquals(setOf("picture_ad_show", "ad_show", "picture_ad_button"), BackendServer.statistics.keys)
    }

    @Test
    fun installUrlsAreDeduplicatedAndTheResultPageTellsTheObservers() {
        val manager = AppInstallManager.instance
        // The first check records the url, so the same url counts as a duplicate on the second
        // check.
        assertFalse(manager.isDuplicateDownloadUrl("http://dl.example/a.apk"))
        assertTrue(manager.isDuplicateDownloadUrl("http://dl.example/a.apk"))
        val results = mutableListOf<String>()
        manager.registerObserver(app) { pkg, url, ok -> results += "$pkg $url $ok" }

        manager.startInstallResult(app, "com.ad.app", "http://dl.example/a.apk")
        val intent = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(InstallResultActivity::class.java, intent).setup()
        // Opening the result page releases the url, so it is no longer a duplicate.
        assertFalse(manager.isDuplicateDownloadUrl("http://dl.example/a.apk"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ad.app" })
        // Before installPackage the observer got false. The same intent now reports true.
        Robolectric.buildActivity(InstallResultActivity::class.java, intent).setup()
        manager.unregisterObserver(app)
        // After unregisterObserver this third page reports nothing, so results holds exactly two
        // entries.
        Robolectric.buildActivity(InstallResultActivity::class.java, intent).setup()
        assertEquals(listOf("com.ad.app http://dl.example/a.apk false", "com.ad.app http://dl.example/a.apk true"), results)
    }

    @Test
    fun countdownTicksEachSecondThenFinishesUnlessCancelled() {
        val ticks = mutableListOf<Long>()
        var finished = 0
        CountdownHelper.startCountdown(2, { ticks += it / 1000 }, { finished++ })
        // Three seconds cover a two-second countdown: ticks at 2000 and 1000 ms remaining (divided
        // to 2 and 1), then one finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(2L, 1L), ticks)
        assertEquals(1, finished)
        CountdownHelper.startCountdown(2, { }, { finished++ })
        // Cancelling before the looper runs drops the finish, so finished stays 1.
        CountdownHelper.cancelCountdown()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, finished)
    }
}
