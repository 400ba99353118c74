/*
 * Robolectric tests for the feed ad loader, download listener cleanup, the reward video cache,
 * toast reuse and SafeHandler. The main looper runs posted work only when a test idles it, and the
 * two collection tests call System.gc up to 50 times with short sleeps, since one call need not
 * collect.
 */
package ads.loader

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jm.shuabu.app.idleUntil
import com.jm.shuabulib.R
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLoadersTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Advances the main looper's clock by ms and runs what falls due; 0 runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun feedAdRendersIntoItsContainerAndALoadErrorHidesIt() {
        val box = FrameLayout(app)
        FeedAdLoader.getInstance().loadFeedAd("pic-1", "pos", box)
        idleUntil { box.childCount == 1 }
        assertEquals("A plain ad for slot pic-1", box.findViewById<TextView>(R.id.tv_listitem_ad_desc).text)
        assertEquals(View.VISIBLE, box.visibility)
        FeedAdLoader.getInstance().loadFeedAd("", "pos", box)
        idleUntil { box.visibility == View.GONE }
    }

    @Test
    fun aDownloadListenersEntryGoesWithItsHolder() {
        val listeners = DownloadFeedLoader.getInstance().downloadListeners
        // The loader is a shared instance, so earlier entries are cleared to keep the counts
        // exact.
        listeners.clear()
        DownloadFeedLoader.getInstance().bindDownloadListener(TextView(app), DownloadFeedLoader.FeedItemHolder(),
            TTFeedAd("pic-2", TTAdConstant.INTERACTION_TYPE_DOWNLOAD, ""))
        idle()
        assertEquals(1, listeners.size)
        // Nothing in the test keeps the holder or view, so once they are collected their entry
        // must leave the map.
        repeat(50) { if (listeners.isNotEmpty()) System.gc().also { Thread.sleep(10) } }
        assertEquals(0, listeners.size)
    }

    @Test
    fun rewardVideoCacheServesBeforeTheMarginForwardsEventsAndReloadsOnClose() {
        val cache = RewardVideoCache()
        val events = mutableListOf<String>()
        // The proxy records each listener method's name in call order and returns null.
        val user = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RewardVideoADListener::class.java)) { _, m, _ ->
            events += m.name
            null
        } as RewardVideoADListener
        cache.loadAd(app, "video-1")
        cache.setUserListener("video-1", user)
        idle()
        assertEquals(listOf("onADLoad", "onVideoCached"), events)

        val ad = cache.getAd("video-1")!!
        // With expireTimestamp 100000, margin 5000 and now 60000 this idles 34999 ms, stopping one
        // ms before the cache stops serving at 95000; idle(1) then reaches it.
        idle(ad.expireTimestamp - cache.expireMarginMillis - SystemClock.elapsedRealtime() - 1)
        assertNotNull(cache.getAd("video-1"))
        idle(1)
        assertNull(cache.getAd("video-1"))

        // Events pass on to the user listener; close loads a new ad and drops the user listener.
        cache.createListener("video-1").apply { onReward(); onADClose() }
        assertEquals(listOf("onADLoad", "onVideoCached", "onReward", "onADClose"), events)
        assertNotSame(ad, cache.cache["video-1"]!!.ad)
        assertNull(cache.getUserListener("video-1"))
    }

    @Test
    fun toastIsReusedAndHandlerDropsMessagesOnceItsListenerIsGone() {
        ToastHelper.show(app, "a")
        val toast = ShadowToast.getLatestToast()
        ToastHelper.show(app, "b")
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("b", ShadowToast.getTextOfLatestToast())

        var got = 0
        var listener: SafeHandler.MessageListener? = SafeHandler.MessageListener { got++ }
        val handler = SafeHandler(listener)
        handler.sendEmptyMessage(1)
        idle()
        // Drops the test's strong reference so the reference the handler holds in listenerRef can
        // be cleared.
        listener = null
        repeat(50) { if (handler.listenerRef.get() != null) System.gc().also { Thread.sleep(10) } }
        assertNull(listener ?: handler.listenerRef.get())
        handler.sendEmptyMessage(1)
        idle()
        // The second message finds no listener and is dropped.
        assertEquals(1, got)
    }
}
