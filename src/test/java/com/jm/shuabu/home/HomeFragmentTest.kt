package com.jm.shuabu.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.jalvenor.debug.DebugFlags
import app.router.RouterDispatcher
import app.user.UserManager
import com.google.gson.JsonPrimitive
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.common.core.app.runtime.AppRuntime
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.home.entity.ActivityTimeResponse
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import kotlinx.android.synthetic.main.home_layout_bottom.view.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val clock = TestScheduler()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRuntime.getInstance().attach(activity)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun open(): View {
        val fragment = RouterDispatcher.instance.fetchFragment("/home/fragment/home")!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /** Taps after the debounce interval. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        view.performClick()
    }

    private fun opened(): String? {
        var intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        idleUntil { intent != null || shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent.getStringExtra("web_url") ?: intent.component!!.className
    }

    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cardsAndEntriesAskForLoginThenOpen() {
        UserManager.simplePref.put("user_is_login", false)
        val view = open()
        val acts = view.findViewById<HomeActView>(R.id.home_act)
        idleUntil { view.tv_activity_two.text == "限时红包雨" && acts.childCount == 3 }
        assertEquals("抢红包", view.tv_action_two.text)
        assertNotNull(acts.getChildAt(1).findViewById<View>(R.id.act_icon).animation)
        tap(view.cl_activity_two)
        assertEquals(LoginActivity::class.java.name, opened())
        tap(acts.getChildAt(0))
        assertEquals(LoginActivity::class.java.name, opened())

        signIn()
        DebugFlags.debugOpen = true
        tap(acts.getChildAt(0))
        assertEquals("http://m.rd.stepapp.example/sign", opened())
        // Without a countdown the card asks the server, which lets it through.
        tap(view.cl_activity_two)
        assertEquals("http://m.rd.stepapp.example/red_package_rain", opened())

        val hot = view.findViewById<HotActivityView>(R.id.home_hot_activity)
        hot.setActivityTimer(ActivityTimeResponse().apply {
            task_type = "red_package_rain"; count_down_status = "disable"; count_down_toast = "请稍后再来"; count_down_time = 2
        })
        tick(1)
        assertEquals("00:02", view.tv_activity_timer_two.text)
        tap(view.cl_activity_two)
        assertEquals("请稍后再来", ShadowToast.getTextOfLatestToast())
        tick(2)
        assertEquals(View.GONE, view.tv_activity_timer_two.visibility)
        tap(view.cl_activity_two)
        assertEquals("http://m.rd.stepapp.example/red_package_rain", opened())
        view.cl_activity_two.tag = "complete&今日次数已用完"
        tap(view.cl_activity_two)
        assertEquals("今日次数已用完", ShadowToast.getTextOfLatestToast())
        view.cl_activity_two.tag = "disable&请稍后再来&0"
        tap(view.cl_activity_two)
        assertEquals("http://m.rd.stepapp.example/red_package_rain", opened())

        // The crazy dot card hands its task to the listener, which fetches the task.
        tap(view.cl_activity_three)
        val vm = ViewModelProvider(activity.supportFragmentManager.fragments[0])[HomeViewModel::class.java]
        idleUntil { vm.extractTaskTypeLiveData.value != null }
        assertEquals("crazy_dot", vm.extractTaskTypeLiveData.value!!.task_type)
    }

    @Test
    fun luckyCoinIsClaimedByItsVideoAndComesBackAfterItsDelay() {
        signIn()
        val coin = open().findViewById<View>(R.id.layout_tv_gold_1)
        idleUntil { coin.visibility == View.VISIBLE }
        tap(coin)
        idleUntil { dialog() != null }
        assertEquals("恭喜获得幸运金币礼包", message())

        LiveEventBus.get<String>("video_adv_finish").post("random_reward")
        idleUntil { message() == "恭喜获得15金币" }
        assertEquals(View.GONE, coin.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, coin.visibility)

        BackendServer.settings.getAsJsonObject("rewards").getAsJsonObject("random_coin").add("daily_max", JsonPrimitive(1))
        tap(coin)
        idleUntil { coin.visibility == View.GONE }
    }

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("new_coin_reward_dialog") as DialogFragment?

    private fun message() = dialog()?.dialog?.findViewById<TextView>(R.id.tv_reward_msg)?.text?.toString()
}
