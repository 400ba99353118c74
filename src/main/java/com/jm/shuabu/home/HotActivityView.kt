/*
 * Shows the home screen's three activity cards (lottery, red-package rain, crazy dot) from an
 * ActivityResponse, and an ad slot below them. setHotData stores the response, fills each card and
 * loads the ad; it must run before setActivityTimer, which otherwise returns without doing
 * anything. setActivityTimer writes a "status&toast&seconds" string into a card's view tag and
 * starts a one-second countdown for it. Card clicks pass that tag to handleTaskTag, which runs the
 * card's action, shows the toast, or requests fresh countdown data through requestActivityTimer.
 * The two countdown subscriptions and the request timeout are disposed when the view leaves the
 * window.
 */
package com.jm.shuabu.home

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.jm.shuabu.home.entity.ActivityResponse
import com.jm.shuabu.home.entity.ActivityTimeResponse
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.widgets.LoadingDialog

import io.reactivex.Observable
import io.reactivex.Completable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.home_layout_bottom.view.*

import app.jalvenor.JalveNorBinder
import app.boot.AppInit
import app.ui.ext.disposeQuietly
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import app.ui.ext.click
import app.ui.ext.showShortToast
import app.net.api.ApiUrls
import app.net.api.HttpClient
import lib.common.net.api.call.ApiCall
import app.net.api.callback.ResponseCallback
import app.router.RouterDispatcher
import lib.common.util.TimeUtils
import lib.common.util.ofdp
import lib.common.util.setRound
import ads.loader.DownloadFeedLoader
import app.adv.AdvApi
import app.user.ExposureTracker
import app.user.UserManager
import app.core.log.ErrorReporter

import java.util.HashMap
import java.util.concurrent.TimeUnit

class HotActivityView : FrameLayout {
    /**
     * Last response given to setHotData; setActivityTimer reads task types from it to match a
     * countdown result to a card, and ignores results while it is null.
     */
    private var activityResponse: ActivityResponse? = null
    val TAG = "HotActivityView"

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // In alpha builds the whole view is hidden, but the layout is still inflated and set up,
        // so later calls that touch the child views keep working.
        if (AppInit.isAlpha) {
            makeGone(this)
        }

        LayoutInflater.from(context).inflate(R.layout.home_layout_bottom, this, true)

        setRound(context, tv_action_two, Color.WHITE, 10f)
        setRound(context, tv_action_three, Color.WHITE, 10f)

        iv_activity_one.setRadius(4.ofdp())
        iv_activity_two.setRadius(4.ofdp())
        iv_activity_three.setRadius(4.ofdp())

        makeGone(tv_hot_tip)

        cl_activity_two.click(true, loginGuard)
        cl_activity_three.click(true, loginGuardAlt)
    }

    /**
     * A null crazy_dot hides the third card. Otherwise the card gets a click handler, image, title
     * and optional button styling. Color.parseColor throws IllegalArgumentException for a colour
     * string it cannot parse, so server colours must be in a format it accepts.
     */
    private fun setCrazyDot(response: ActivityResponse) {
        if (response.crazy_dot == null) {
            makeGone(cl_activity_three)
        } else {
            makeVisible(cl_activity_three)
            // Logged-out users are sent to login before the tag is checked; logged-in clicks go
            // through handleTaskTag with the tag that setActivityTimer or a finished countdown
            // last wrote.
            cl_activity_three.click(true) {
                ExposureTracker.trackClick("首页", "疯狂点点点")
                if (!UserManager.isLogin()) {
                    ErrorReporter.log(TAG, "疯狂点点点未登录点击")
                    RouterDispatcher.instance.navigateRaw(RouterDispatcher.instance.getLoginPath())
                    return@click
                }
                val tag = cl_activity_three.tag
                handleTaskTag(true, response.crazy_dot!!.task_type, tag) {
                    ErrorReporter.log(TAG, "疯狂点点点点击调用弹窗显示接口")
                    // Nothing happens here when no listener was registered through
                    // setOnCrazyDotListener.
                    crazyDotListener?.onCrazyDotClick(response.crazy_dot!!.task_type!!)
                }
            }
            Glide.with(this).load(response.crazy_dot!!.img).centerCrop().into(iv_activity_three)

            tv_activity_three.text = response.crazy_dot!!.title
            if (response.crazy_dot!!.button_text.isNullOrEmpty()) {
                makeGone(tv_action_three)
                tv_action_one.performClick()
            } else {
                makeVisible(tv_action_three)
                tv_action_three.text = response.crazy_dot!!.button_text
                if (response.crazy_dot!!.button_color.isNullOrEmpty()) {
                } else {
                    setRound(context, tv_action_three, Color.parseColor(response.crazy_dot!!.button_color), 10f)
                }
            }

            if (response.crazy_dot!!.text_color.isNullOrEmpty()) {
            } else {
                tv_action_three.setTextColor(Color.parseColor(response.crazy_dot!!.text_color))
            }
        }
    }

    /**
     * A null lottery_popup hides the first card. Unlike the other two cards, its click does not
     * consult a countdown tag: a logged-in click only navigates, and only when app_scheme is
     * non-empty.
     */
    private fun setLottery(response: ActivityResponse) {
        if (response.lottery_popup == null) {
            makeGone(cl_activity_one)
        } else {
            makeVisible(cl_activity_one)
            cl_activity_one.click {
                ExposureTracker.trackClick("首页", "幸运大抽奖")
                if (!UserManager.isLogin()) {
                    RouterDispatcher.instance.navigateRaw(RouterDispatcher.instance.getLoginPath())
                    return@click
                }

                if (response.lottery_popup!!.app_scheme.isNullOrEmpty()) {
                } else {
                    RouterDispatcher.instance.navigateRaw(response.lottery_popup!!.app_scheme!!)

                }
            }

            Glide.with(this).load(response.lottery_popup!!.img).centerCrop().into(iv_activity_one)
            tv_activity_one.text = response.lottery_popup!!.title
            if (response.lottery_popup!!.button_text.isNullOrEmpty()) {
                makeGone(tv_action_one)
            } else {
                makeVisible(tv_action_one)
                tv_action_one.text = response.lottery_popup!!.button_text
                if (response.lottery_popup!!.button_color.isNullOrEmpty()) {
                } else {
                    setRound(context, tv_action_one, Color.parseColor(response.lottery_popup!!.button_color), 10f)
                }
            }
            if (response.lottery_popup!!.text_color.isNullOrEmpty()) {
            } else {
                tv_action_one.setTextColor(Color.parseColor(response.lottery_popup!!.text_color))
            }
        }
    }

    /**
     * Same structure as setCrazyDot for the second card. Here the action that handleTaskTag allows
     * is navigation to app_scheme, which is skipped when that scheme is empty.
     */
    private fun setRedPackageRain(response: ActivityResponse) {
        if (response.red_package_rain == null) {
            makeGone(cl_activity_two)
        } else {
            makeVisible(cl_activity_two)
            cl_activity_two.click(true) {
                ExposureTracker.trackClick("首页", "限时红包雨")
                if (!UserManager.isLogin()) {
                    ErrorReporter.log(TAG, "现实红包雨未登录点击")
                    RouterDispatcher.instance.navigateRaw(RouterDispatcher.instance.getLoginPath())
                    return@click
                }

                val tag = cl_activity_two.tag
                handleTaskTag(true, response.red_package_rain!!.task_type, tag) {
                    if (response.red_package_rain!!.app_scheme.isNullOrEmpty()) {
                    } else {
                        ErrorReporter.log(TAG, "现实红包雨点击跳转")
                        RouterDispatcher.instance.navigateRaw(response.red_package_rain!!.app_scheme!!)
                    }
                }
            }
            Glide.with(this).load(response.red_package_rain!!.img).centerCrop().into(iv_activity_two)
            tv_activity_two.text = response.red_package_rain!!.title
            if (response.red_package_rain!!.button_text.isNullOrEmpty()) {
                makeGone(tv_action_two)
            } else {
                makeVisible(tv_action_two)
                tv_action_two.text = response.red_package_rain!!.button_text
                if (response.red_package_rain!!.button_color.isNullOrEmpty()) {
                } else {
                    setRound(context, tv_action_two, Color.parseColor(response.red_package_rain!!.button_color), 10f)
                }
            }
            if (response.red_package_rain!!.text_color.isNullOrEmpty()) {
            } else {
                tv_action_two.setTextColor(Color.parseColor(response.red_package_rain!!.text_color))
            }
        }
    }

    /**
     * Disposes both countdowns and any pending request timeout, so their callbacks cannot touch
     * this view's children after it is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposeQuietly(timerThree)
        disposeQuietly(timeoutDisposable)
        disposeQuietly(timerTwo)
    }

    /**
     * Possible first segments of a card's tag string. Any first segment other than COMPLETE or
     * DISABLE lets handleTaskTag run the card's action.
     */
    val ENABLE = "enable"
    val DISABLE = "disable"
    val COMPLETE = "complete"

    private var timerThree: Disposable? = null
    private var timerTwo: Disposable? = null
    /**
     * The result is applied to every card whose task type equals timeResponse.task_type, so one
     * result can update both cards if they share a type. The tag is written before the countdown
     * starts, and any earlier countdown for that card is disposed first. A count_down_time of 0
     * hides the timer text and starts no countdown.
     */
    fun setActivityTimer(timeResponse: ActivityTimeResponse) {
        val response = activityResponse ?: return
        val redTaskType = response.red_package_rain?.task_type
        val crazyTaskType = response.crazy_dot?.task_type
        if (redTaskType == timeResponse.task_type) {
            cl_activity_two.tag = "${timeResponse.count_down_status}&${timeResponse.count_down_toast}&${timeResponse.count_down_time}"
            disposeQuietly(timerTwo)
            if (timeResponse.count_down_time == 0) {
                makeGone(tv_activity_timer_two)
            } else {
                startCountdownTwo(timeResponse.count_down_time)
            }
        }
        if (crazyTaskType == timeResponse.task_type) {
            cl_activity_three.tag = "${timeResponse.count_down_status}&${timeResponse.count_down_toast}&${timeResponse.count_down_time}"
            disposeQuietly(timerThree)
            if (timeResponse.count_down_time == 0) {
                makeGone(tv_activity_timer_three)
            } else {
                startCountdownThree(timeResponse.count_down_time)
            }
        }
    }

    /**
     * Order matters: the response is stored before the cards are filled, so setActivityTimer calls
     * that come later can find the task types.
     */
    fun setHotData(response: ActivityResponse) {
        activityResponse = response
        makeVisible(rl_hot)
        setLottery(response)
        setRedPackageRain(response)
        setCrazyDot(response)

        loadHomeAd()
    }

    private var crazyDotListener: CrazyDotListener? = null
    fun setOnCrazyDotListener(crazyDotListener: CrazyDotListener) {
        this.crazyDotListener = crazyDotListener
    }

    interface CrazyDotListener {
        fun onCrazyDotClick(taskType: String)
    }

    /**
     * Only ad_type 0 (feed ad) and 4 (bound view data) fill the ad container; any other type
     * leaves it unchanged.
     */
    fun loadHomeAd() {
        AdvApi.loadAd("home_ad", AdvApi.typeImage) {
            if (it.ad_type == 0) {
                DownloadFeedLoader.getInstance().loadFeedAd(it.pic_id, "home_ad", layout_home_text_pic_adv)
            } else if (it.ad_type == 4) {
                JalveNorBinder.bindJalveNor(context, layout_home_text_pic_adv, AdvApi.getJalveNorData())
            }
        }
    }

    // ticks once per second on the main thread until the countdown reaches zero
    fun startCountdownTwo(second: Int) {
        // Observable.interval emits 0, 1, 2, … starting one second after subscribing, so the text
        // shows second - it. For second = 3 the ticks show 3, 2 and 1 at 1 s, 2 s and 3 s. At 4 s,
        // it = 3 gives 0, so the card's tag becomes "enable&", the timer is disposed and the text
        // is hidden.
        if (second <= 0) return
        disposeQuietly(timerTwo)
        timerTwo = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    if (second - it == 0L) {
                        cl_activity_two.tag = "$ENABLE&"
                        disposeQuietly(timerTwo)
                        makeGone(tv_activity_timer_two)
                    } else {
                        makeVisible(tv_activity_timer_two)
                        tv_activity_timer_two.text = TimeUtils.format(second - it)
                    }
                })
    }

    /**
     * Same countdown as startCountdownTwo, driving the third card's timer text and tag.
     */
    fun startCountdownThree(second: Int) {
        if (second <= 0) return
        disposeQuietly(timerThree)
        timerThree = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    if (second - it == 0L) {
                        cl_activity_three.tag = "$ENABLE&"
                        disposeQuietly(timerThree)
                        makeGone(tv_activity_timer_three)
                    } else {
                        makeVisible(tv_activity_timer_three)
                        tv_activity_timer_three.text = TimeUtils.format(second - it)
                    }
                })
    }

    /**
     * tag is expected to be "status&toast&seconds". For example, "disable&Try later&30" shows "Try
     * later". "disable&x&0" requests fresh data, but only when needRequest is true.
     * "complete&Done&0" shows "Done". "enable&", written when a countdown ends, runs action. A
     * non-String tag, such as null before any countdown data arrives, leads straight to
     * requestActivityTimer.
     */
    fun handleTaskTag(needRequest: Boolean, taskType: String?, tag: Any?, action: () -> Unit) {
        if (tag is String) {
            val split = tag.split("&")
            if (split.isEmpty()) {
                ErrorReporter.log(TAG, "疯狂点点点的计时接口还没有回来 tag:$tag")
                requestActivityTimer(taskType, tag, action)
            } else {
                if (split[0] == COMPLETE) {
                    if (split.size >= 2) {
                        split[1].showShortToast()
                    }
                } else if (split[0] == DISABLE) {
                    if (split.size == 3 && split[2] == "0") {
                        if (needRequest) {
                            requestActivityTimer(taskType, tag, action)
                        }
                    } else if (split.size >= 2) {
                        split[1].showShortToast()
                    }
                } else {
                    action()
                }
            }
        } else {
            ErrorReporter.log(TAG, "疯狂点点点的计时接口还没有回来 tag:$tag")
            requestActivityTimer(taskType, tag, action)
        }
    }

    private var timeoutDisposable: Disposable? = null
    /**
     * Sends a request only when AppInit.isDebugOpen is true and taskType is non-empty; otherwise
     * the click has no effect. One trailing "&" is removed for the request, so "abc&" is sent as
     * "abc". The context must be a FragmentActivity, or the cast throws ClassCastException.
     */
    fun requestActivityTimer(taskType: String?, tag: Any?, action: () -> Unit) {
        if (AppInit.isDebugOpen && !taskType.isNullOrEmpty()) {
            val parameters = HashMap<String, String>()
            if (taskType.endsWith("&")) {
                parameters["task_type"] = taskType.substring(0, taskType.length - 1)
            } else {
                parameters["task_type"] = taskType
            }
            val manager = (context as FragmentActivity).supportFragmentManager
            val loadingDialog = LoadingDialog.show(manager)
            val call = HttpClient.post(ApiUrls.getTaskCountDownUrl(), parameters, object : ResponseCallback<ActivityTimeResponse>() {
                override fun onSuccess(response: Response<ActivityTimeResponse?>) {
                    response.data?.run {
                        // The response's task type is overwritten with the caller's taskType so
                        // that setActivityTimer matches it against the same card. The new tag is
                        // then re-evaluated with needRequest false, which stops a "disable…&0"
                        // result from triggering another request.
                        task_type = taskType
                        setActivityTimer(this)

                        handleTaskTag(false, taskType, "$count_down_status&$count_down_toast&$count_down_time", action)
                    }
                    loadingDialog.dismissAllowingStateLoss()
                    disposeQuietly(timeoutDisposable)
                }

                override fun onError(exception: ServerException) {
                    loadingDialog.dismissAllowingStateLoss()
                    disposeQuietly(timeoutDisposable)
                }
            })

            // 3 second timer that cancels the request and closes the loading dialog
            disposeQuietly(timeoutDisposable)
            // Whichever ends first, the response callback or this three-second timer, disposes the
            // timeout or cancels the call, and the loading dialog is dismissed in both cases.
            timeoutDisposable = Completable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(TimerDismissAction(call, loadingDialog))
                    .subscribe()
        }
    }

    /**
     * Runs on the main thread when the timeout elapses: it cancels the HTTP call and dismisses the
     * loading dialog if the dialog is still showing.
     */
    class TimerDismissAction(private val call: ApiCall, private val loadingDialog: LoadingDialog) : Action {
        override fun run() {
            call.cancel()
            if (loadingDialog.dialog!!.isShowing) {
                loadingDialog.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Outside debug mode this stops both countdowns and hides their text, but it leaves the card
     * tags as they were; in debug mode it does nothing.
     */
    fun stopTimers() {
        if (AppInit.isDebugOpen) {
        } else {
            disposeQuietly(timerThree)
            disposeQuietly(timerTwo)
            makeGone(tv_activity_timer_three)
            makeGone(tv_activity_timer_two)
        }
    }

    /**
     * Click handler set on the second card by the constructor. Outside debug mode it opens the
     * login route.
     */
    object loginGuard : () -> Unit {
        override fun invoke() {
            if (AppInit.isDebugOpen) {
            } else {
                RouterDispatcher.instance.navigateRaw(RouterDispatcher.instance.getLoginPath())
            }
        }
    }

    /**
     * Same behaviour as loginGuard, set on the third card by the constructor.
     */
    object loginGuardAlt : () -> Unit {
        override fun invoke() {
            if (AppInit.isDebugOpen) {
            } else {
                RouterDispatcher.instance.navigateRaw(RouterDispatcher.instance.getLoginPath())
            }
        }
    }
}
