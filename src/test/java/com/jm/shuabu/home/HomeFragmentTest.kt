/*
 * Drives HomeFragment, obtained by the "/home/fragment/home" route, in a bare FragmentActivity
 * against BackendServer. setUp swaps RxJava's computation scheduler for a TestScheduler, so
 * countdowns move only when tick advances it, and tearDown restores the default. tap idles a
 * second of looper time first. opened waits for the next activity start and names it by its
 * web_url extra or its class. walk feeds the step sensor, and the dialog helpers find reward
 * dialogs by fragment tag. The tests chain these against the server's replies, waiting with
 * idleUntil between steps.
 */
package com.jm.shuabu.home

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.net.api.ApiUrls
import app.jalvenor.debug.DebugFlags
import app.router.RouterDispatcher
import app.user.UserManager
import com.google.gson.JsonPrimitive
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginActivity
import com.jm.account.weixin.WeixinAuthActivity
import com.jm.adver.CsjRewardAdPage
import com.jm.adver.GdtRewardAdPage
import com.jm.common.core.app.runtime.AppRuntime
import com.jm.shuabu.app.idleUntil
import com.jm.shuabu.home.entity.ActivityTimeResponse
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import kotlinx.android.synthetic.main.home_layout_bottom.view.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * A TestScheduler's time stands still until advanceTimeBy moves it, which makes the countdown
     * assertions exact.
     */
    private val clock = TestScheduler()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // Set before the activity and fragment are built, so every computation timer they create
        // already runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRuntime.getInstance().attach(activity)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun open(): View {
        // The !! fails the test at once if the route is unknown.
        val fragment = RouterDispatcher.instance.fetchFragment("/home/fragment/home")!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /** Taps after the debounce interval. */
    private fun tap(view: View) {
        // idleFor also moves the looper's clock, so anything posted with a delay under a second
        // runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        view.performClick()
    }

    /**
     * The queue is checked once first. Inside the wait, also keeps each poll, so an intent found
     * there is not lost. A web page is named by its web_url extra and anything else by its
     * component class.
     */
    private fun opened(): String? {
        var intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        idleUntil { intent != null || shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent.getStringExtra("web_url") ?: intent.component!!.className
    }

    /**
     * Advances the Rx clock, then runs the main looper so that results delivered to the main
     * thread are applied before the assertions.
     */
    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cardsAndEntriesAskForLoginThenOpen() {
        // Forces the logged-out state, so taps on cards and entries first go to login.
        UserManager.simplePref.put("user_is_login", false)
        val view = open()
        val acts = view.findViewById<HomeActView>(R.id.home_act)
        idleUntil { view.tv_activity_two.text == "限时红包雨" && acts.childCount == 3 }
        assertEquals("抢红包", view.tv_action_two.text)
        // The second entry's icon is expected to carry an animation as soon as the entries load.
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
        // A two-second disabled countdown. After one tick the timer reads 00:02. A tap in that
        // state shows the toast. Two more seconds hide the timer, and the card opens its page
        // again.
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
        // The card's tag is read as status&toast, with an optional &time. "complete" shows the
        // toast. "disable" with a time of 0 lets the tap open the page.
        view.cl_activity_two.tag = "complete&今日次数已用完"
        tap(view.cl_activity_two)
        assertEquals("今日次数已用完", ShadowToast.getTextOfLatestToast())
        view.cl_activity_two.tag = "disable&请稍后再来&0"
        tap(view.cl_activity_two)
        assertEquals("http://m.rd.stepapp.example/red_package_rain", opened())

        // The crazy dot card hands its task to the listener, which fetches the task.
        tap(view.cl_activity_three)
        // The same fragment as owner yields the same HomeViewModel instance the fragment uses.
        // fragments[0] is the only fragment added.
        val vm = ViewModelProvider(activity.supportFragmentManager.fragments[0])[HomeViewModel::class.java]
        idleUntil { vm.extractTaskTypeLiveData.value != null }
        assertEquals("crazy_dot", vm.extractTaskTypeLiveData.value!!.task_type)
        // Its pop plays the task's video, whose finish pays the task.
        idleUntil { message() == "看视频领取50金币" }
        // The pop's button opens GdtRewardAdPage. Posting "crazy_dot" on video_adv_finish pays 50
        // coins to the last user BackendServer holds.
        dialog()!!.dialog!!.findViewById<View>(R.id.tv_reward_button).performClick()
        assertEquals(GdtRewardAdPage::class.java.name, opened())
        LiveEventBus.get<String>("video_adv_finish").post("crazy_dot")
        idleUntil { BackendServer.users.values.last().coins == 50L }
    }

    @Test
    fun theServersCountdownsShowWithoutTheDebugFlag() {
        signIn()
        // Taking the task's coin_uuid and receiving it puts the red rain card into the server's
        // countdown before the page opens.
        val uuid = (ask<Any>(ApiUrls.taskInfoUrl, "task_type" to "red_package_rain") as Map<*, *>)["coin_uuid"] as String
        ask<Any>(ApiUrls.receiveCoinByTaskUrl, "task_type" to "red_package_rain", "coin_uuid" to uuid)
        val view = open()
        idleUntil { "${view.cl_activity_two.tag}".startsWith("disable&请稍后再来&") && view.cl_activity_three.tag == "enable&&0" }
        // One tick is needed before the countdown timer becomes visible.
        tick(1)
        assertEquals(View.VISIBLE, view.tv_activity_timer_two.visibility)
    }

    @Test
    fun offlineAndLuckCoinsAreClaimedAndTheRewardDialogsVideoDoublesThem() {
        // The short offline period and the 1100 ms sleep after signing in let offline coins build
        // up before the page opens.
        BackendServer.settings.getAsJsonObject("rewards").getAsJsonObject("offline").addProperty("period_time", "1")
        signIn()
        HomeApp.homeSp.putInt("app_start_count", 1)
        Thread.sleep(1100)
        val view = open()
        val luck = view.findViewById<TextView>(R.id.tv_home_luck)
        val offline = view.findViewById<TextView>(R.id.tv_home_offline)
        // The first start's count is in the server's range: the start-count luck coin is offered.
        idleUntil { luck.isVisible && offline.isVisible }
        assertEquals("金币 0", coins(view))
        // The amount is every digit in the offline label joined into one number, so a label
        // holding 12 gives 12.
        val gold = offline.text.filter(Char::isDigit).toString().toInt()
        tap(offline)
        idleUntil { rewardMessage() == "恭喜获得${gold}金币" && coins(view) == "金币 $gold" }
        // Dismissed so that the next dialog found under the same tag is the lucky coin's.
        rewardDialog()!!.dismiss()

        assertEquals("幸运金币 +10", luck.text)
        tap(luck)
        idleUntil { rewardMessage() == "恭喜获得10金币" && coins(view) == "金币 ${gold + 10}" && !luck.isVisible }
        val button = rewardDialog()!!.dialog!!.findViewById<TextView>(R.id.tv_reward_button)
        assertEquals("看视频翻倍", button.text)
        // The doubling button opens CsjRewardAdPage. The finish post with key "coin_reward_dialog"
        // pays the 10 again, giving gold + 20.
        button.performClick()
        assertEquals(CsjRewardAdPage::class.java.name, opened())
        LiveEventBus.get<String>("video_adv_finish").post("coin_reward_dialog")
        idleUntil { coins(view) == "金币 ${gold + 20}" }
    }

    @Test
    fun walkingUnlocksTheStageAndTheStepsExchange() {
        signIn()
        val view = open()
        val stage = view.findViewById<TextView>(R.id.tv_home_stage)
        val exchange = view.findViewById<TextView>(R.id.tv_home_exchange)
        idleUntil { coins(view) == "金币 0" }
        // One step-counter event with a cumulative value of 1200, which is past the stage's 1000
        // steps.
        walk(1200)
        // The count passes the stage's steps: a forced report, then the stage the server now offers.
        idleUntil { stage.isVisible }
        assertEquals("今日步数 1200", view.findViewById<TextView>(R.id.tv_home_steps).text)
        assertEquals("已走1000步 领取20金币", stage.text)
        tap(stage)
        // The stage pays 20 and then hides. The exchange pays 10 more, for a total of 30.
        idleUntil { coins(view) == "金币 20" && !stage.isVisible && exchange.text == "兑换" }
        assertEquals("步数兑换 1000步兑换10金币", view.findViewById<TextView>(R.id.tv_home_exchange_title).text)
        tap(exchange)
        idleUntil { coins(view) == "金币 30" }
        assertEquals("恭喜获得10金币", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun retryAndSignInLoadTheHomeAgain() {
        val view = open()
        val status = view.findViewById<MultiStatusConstraintLayout>(R.id.home_status)
        // Not signed in yet, so the first home load ends in the error state.
        idleUntil { status.status == MultiStatusConstraintLayout.STATUS_ERROR }
        signIn()
        // The status layout's last child serves as the retry control. After signing in, it reloads
        // into the content state.
        status.getChildAt(status.childCount - 1).performClick()
        idleUntil { status.status == MultiStatusConstraintLayout.STATUS_CONTENT }

        // Signing in loads the lucky coins and the user again.
        assertNull(UserManager.getUid())
        Robolectric.buildActivity(WeixinAuthActivity::class.java, Intent(activity, WeixinAuthActivity::class.java).putExtra("type", "weixin_login")).setup()
        idleUntil { view.findViewById<View>(R.id.layout_tv_gold_1).isVisible && UserManager.getUid() != null }
    }

    @Test
    fun entriesThatArriveAfterThePageClosedAreDropped() {
        // The test keeps its own controller so it can destroy the activity while requests are
        // still in flight.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = RouterDispatcher.instance.fetchFragment("/home/fragment/home")!!
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val acts = fragment.requireView().findViewById<HomeActView>(R.id.home_act)
        idleUntil { acts.childCount == 3 && fragment.requireView().layout_home_text_pic_adv.childCount > 0 }
        controller.pause().stop().destroy()
        // Without the view's lifecycle on the request, the late reply's images would load into a
        // destroyed activity and Glide would throw.
        acts.loadActs()
        ask<Any>(ApiUrls.homeCfgUrl)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Registers a step-counter sensor and picks the StepCounterLocalService start out of the
     * queue; first throws if the fragment started none. It creates that service, then sends one
     * event whose value is count.
     */
    private fun walk(count: Int) {
        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        val started = generateSequence { shadowOf(activity.application).nextStartedService }
            .first { it.component?.className == StepCounterLocalService::class.java.name }
        Robolectric.buildService(StepCounterLocalService::class.java, started).create()
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
            .setValues(floatArrayOf(count.toFloat())).setTimestamp(1).build())
    }

    private fun coins(view: View) = view.findViewById<TextView>(R.id.tv_home_coin).text.toString()

    /**
     * This tag belongs to the offline and lucky coin dialog. The crazy dot and random reward pops
     * use "new_coin_reward_dialog", found by dialog().
     */
    private fun rewardDialog() = activity.supportFragmentManager.findFragmentByTag("coin_reward_dialog") as DialogFragment?

    private fun rewardMessage() = rewardDialog()?.dialog?.findViewById<TextView>(R.id.tv_reward_msg)?.text?.toString()

    @Test
    fun luckyCoinIsClaimedByItsVideoAndComesBackAfterItsDelay() {
        signIn()
        val coin = open().findViewById<View>(R.id.layout_tv_gold_1)
        // The lucky coin shows on its own after signing in.
        idleUntil { coin.visibility == View.VISIBLE }
        tap(coin)
        idleUntil { dialog() != null }
        assertEquals("恭喜获得幸运金币礼包", message())

        // Finishing the video with key random_reward pays 15 and hides the coin. Thirty seconds of
        // looper time bring it back.
        LiveEventBus.get<String>("video_adv_finish").post("random_reward")
        idleUntil { message() == "恭喜获得15金币" }
        assertEquals(View.GONE, coin.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, coin.visibility)

        // Once the server's daily_max is 1, the next tap hides the coin.
        BackendServer.settings.getAsJsonObject("rewards").getAsJsonObject("random_coin").add("daily_max", JsonPrimitive(1))
        tap(coin)
        idleUntil { coin.visibility == View.GONE }
    }

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("new_coin_reward_dialog") as DialogFragment?

    private fun message() = dialog()?.dialog?.findViewById<TextView>(R.id.tv_reward_msg)?.text?.toString()
}
