/*
 * Hosts the main fragment and wires app-wide services for the main page. onCreate closes a page
 * that was brought to the front; otherwise it starts the notification service, applies the intent
 * extras, attaches AppRuntime, registers the cross-day service and, on first launch as recorded by
 * a preference, runs the guest login. initView starts AppLifecycle, adds the tagged main fragment
 * and schedules a delayed download. onDestroy releases the shared services only for a started
 * page, and the companion's active flag lets other code ask whether such a page is live.
 */
package com.jm.shuabu.app

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import app.user.UserManager
import com.jm.common.core.app.runtime.AppRuntime
import com.jm.download.core.Downloader
import com.jm.shuabu.R
import app.ad.AdStatistics
import com.jm.shuabu.api.service.CrossDayService
import app.user.ExposureTracker
import com.jm.shuabu.manager.TaskService
import com.jm.shuabu.notify.data.NotificationState
import com.jm.shuabu.service.NotificationService
import app.boot.AppInit
import com.shuabu.entity.GuestModeResp
import com.shuabu.entity.LoginResult
import com.shuabu.event.NotificationEvent
import app.net.api.HttpClient
import com.shuabu.network.http.Response
import app.net.api.callback.ResponseCallback
import com.shuabu.network.http.exception.ServerException
import app.repo.ConfigRepository
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel
import com.shuabu.util.AppLifecycle
import com.shuabu.tool.LogUtil
import com.shuabu.tool.PrefsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.common.core.util.ResourceCleaner

@Route(path = "/app/activity/main")
class MainActivity : BaseActivity<BaseViewModel>() {

    /**
     * Created with each activity; addMainFragment adds it only when no fragment with the main tag
     * is registered yet, and handleIntent selects tabs on this instance.
     */
    val mainFragment = MainFragment()

    /**
     * Built on first access, which is the register call in onCreate.
     */
    val mCrossDayService: CrossDayService by lazy {
        CrossDayService.getInstance()
    }

    private var lifecycleStarted = false

    /** False in a page that onCreate closed at once; only a started page releases the shared state. */
    private var started = false

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {

        // AppLifecycle.start runs before lifecycleStarted is set, so onResume only resumes a
        // lifecycle that has been started.
        AppLifecycle.start()

        lifecycleStarted = true

        addMainFragment()
        startDownloadShuabao()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to every fragment the support manager currently holds, after the
        // base handling.
        val fragments = supportFragmentManager.fragments
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 被带到前台启动时直接关闭
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish()
            // Returning here leaves started false, so onDestroy skips the shared cleanup for this
            // page.
            return
        }

        NotificationService.start(true, NotificationState.current(), context = this)

        // Applies the extras of the launching intent; later intents arrive through onNewIntent.
        handleIntent(intent)

        AppRuntime.getInstance().attach(this)

        active = true
        started = true

        mCrossDayService.register(this)

        // Reads the same flag that guestModeLogin sets, defaulting to false when it was never
        // written.
        if (!PrefsManager.get(AppInit.context).getBoolean("first_guest_mode_login", false)) {
            guestModeLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log("main", "main activity destroy")
        if (!started) return
        // The release calls mirror onCreate: register is matched by unregister, attach by detach,
        // and active is cleared.
        HttpClient.release()
        active = false
        AdStatistics.clear()
        TaskService.manager.getInstance().release()
        mCrossDayService.unregister()
        AppRuntime.getInstance().detach()
        ResourceCleaner.cleanUp()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.log("main", "onNewIntent")
        // setIntent makes getIntent return this newer intent for later reads.
        setIntent(intent)
        intent?.also {
            handleIntent(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // lifecycleStarted is set in initView, so AppLifecycle.resume only runs after initView
        // has run.
        if (lifecycleStarted) {
            AppLifecycle.resume()
        }
    }

    fun addMainFragment() {
        val mainFragmentTag = "com.jm.shuabu.ui.fragment.MAIN_FRAGMENT"
        // The tag lookup keeps a second main fragment from being added when the manager already
        // holds one, for example after restoration.
        if (supportFragmentManager.findFragmentByTag(mainFragmentTag) == null) {
            mainFragment.userVisibleHint = true
            // commitAllowingStateLoss lets the commit go through after the activity's state has
            // been saved instead of throwing.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container_main, mainFragment, mainFragmentTag)
            }.commitAllowingStateLoss()
        }
    }

    fun startDownloadShuabao() {
        // The job runs in GlobalScope, so destroying the activity does not cancel it;
        // Downloader.start runs 10000 ms, that is 10 seconds, after initView.
        GlobalScope.launch {
            delay(10000)
            Downloader.start()
        }
    }

    override fun createViewModel(): BaseViewModel? = null

    /**
     * The flag is written before the fetch, so a failed request is not retried on later launches;
     * the optional owner is handed to ResponseCallback.
     */
    fun guestModeLogin(lifecycleOwner: LifecycleOwner? = null) {
        PrefsManager.get(AppInit.context).put("first_guest_mode_login", true)
        ConfigRepository.fetchGuestMode(GuestLoginCallback(lifecycleOwner))
    }

    /**
     * A nested rather than inner class, so the callback holds no reference to the activity.
     */
    private class GuestLoginCallback(owner: LifecycleOwner?) :
        ResponseCallback<GuestModeResp>(owner) {
        override fun onSuccess(response: Response<GuestModeResp>) {
            LogUtil.log("guestLogin", "guestModeLogin success status = ${response.data?.status}")
            // Only a present body with status true logs the user in; otherwise nothing is stored.
            response.data?.also { guestModeResp ->
                if (guestModeResp.status) {
                    UserManager.simplePref.put("user_is_login", true)
                    UserManager.simplePref.put("user_is_guest_login", true)
                    UserManager.simplePref.put("user_id", guestModeResp.content.uid)
                    UserManager.simplePref.put("user_nickname", guestModeResp.content.nickname)
                    UserManager.simplePref.put("referer_site", guestModeResp.content.referer_site)
                    UserManager.simplePref
                        .put("is_register", guestModeResp.content.is_register)
                    LogUtil.log("guestLogin", "guestModeLogin success uid = ${guestModeResp.content.uid}")
                    LogUtil.log(
                        "guestLogin",
                        "guestModeLogin success nickname = ${guestModeResp.content.nickname}"
                    )

                    // The tokens are saved before the login event is posted, so observers of the
                    // login channel can read them.
                    PrefsManager.get(AppInit.context)
                        .put(
                            "HTTP_REFRESH_TOKEN",
                            guestModeResp.content.refresh_token
                        )
                    PrefsManager.get(AppInit.context)
                        .put(
                            "HTTP_ACCESS_TOKEN",
                            guestModeResp.content.access_token
                        )

                    LiveEventBus.get<LoginResult>("login").post(LoginResult(true, "guest_login"))
                }
            }
        }

        /**
         * Failure is only logged and leaves the stored user state unchanged.
         */
        override fun onFailure(exception: ServerException) {
            LogUtil.log("guestLogin", "guestModeLogin fail")
        }

    }

    fun handleIntent(intent: Intent) {
        val jumpUrl = intent.getStringExtra("jump_url_from_notification_service")
        val routeUrl = intent.getStringExtra("routeUrl")
        val notificationId = intent.getStringExtra("notification_id_str")
        val activityName = intent.getStringExtra("activity_name")
        val category = intent.getStringExtra("category")
        val msgType = intent.getStringExtra("message_type")
        // This path also reads notification_id_str, parsed as an Int, and message_type;
        // task_source joins the activity name and category with a comma, so a missing one appears
        // as the word null.
        if (jumpUrl != null) {
            mainFragment.selectTabByUrl(jumpUrl)
            LiveEventBus.get<NotificationEvent>(NotificationEvent::class.java.simpleName)
                .post(
                    NotificationEvent(
                        notificationId!!.toInt()
                    )
                )

            val args = mutableMapOf<String, String?>()
            args["page_title"] = "安卓常驻栏"
            args["element_type"] = "button"
            args["element_name"] = "常驻栏点击"
            args["task_source"] = activityName + "," + category
            args["msg_type"] = msgType!!
            ExposureTracker.track("element_click", args)
        }
        // Checked independently of jumpUrl, so when both extras are present the route URL's tab is
        // selected last.
        if (routeUrl != null) {
            mainFragment.selectTabByUrl(routeUrl)
        }
    }

    companion object {

        /**
         * Shared by all instances: a started page sets it in onCreate and clears it in its
         * onDestroy.
         */
        private var active: Boolean = false

        fun checkActive(): Boolean {
            return active
        }
    }
}
