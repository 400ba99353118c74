/*
 * Runs a WeChat authorization from a transparent screen with no layout and reports the outcome.
 * initViews reads the type, successTo and jump_login_extra extras. It then starts either a plain
 * authorization or a login through LoginViewModel. A plain authorization finishes at once and
 * returns the received string under ext_info. A login finishes only when loginResult emits; on
 * success it posts a login event and may navigate to successTo. Authorization or login failures
 * set result code 1111 and finish.
 */
package com.jm.account.weixin

import android.content.Intent
import android.graphics.Color
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import app.router.RouterDispatcher
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.LoginViewModel
import com.jm.account.R
import com.jm.auth.weixin.AuthHelper
import app.core.log.ErrorReporter
import app.user.ExposureTracker
import com.shuabu.entity.LoginResult
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel

@Route(path = "/account/activity/weixin")
class WeixinAuthActivity : BaseActivity<BaseViewModel>() {
    private val viewModel: LoginViewModel by viewModels()


    private var loginType: String = "weixin"
    private var successTo: String = ""
    private var jumpLoginExtra: String = ""

    override fun getLayoutId() = -1

    override fun initData() = initViews()

    /**
     * Any touch the activity receives that starts with ACTION_DOWN closes the screen without
     * setting a result, and the event is still passed on.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            finish()
        }
        return super.onTouchEvent(event)
    }

    private fun initViews() {
        setStatusBar(Color.TRANSPARENT, true)
        window.run {
            setBackgroundDrawableResource(R.color.base_transparent)
        }
        // A missing or unmatched type selects neither branch below, so no authorization starts and
        // the screen stays until it is touched.
        loginType = intent.getStringExtra("type") ?: ""
        successTo = intent.getStringExtra("successTo") ?: ""
        jumpLoginExtra = intent.getStringExtra("jump_login_extra") ?: ""
        ErrorReporter.log("wx", "WeixinAuthActivity type:$loginType")
        ExposureTracker.log("wx_login", "WeixinAuthActivity type:$loginType")
        when (loginType) {
            "weixin_login" -> {
                loginWeixin()
            }
            "weixin" -> {
                authorizeWeixin()
            }
        }

        // The observer is registered for every type, but only loginWeixin calls viewModel.login
        // here. When p.first is true, jumpLoginExtra is posted inside the LoginResult so listeners
        // on the login key receive it.
        viewModel.loginResult().observe(this, Observer { p ->
            if (p.first) {
                LiveEventBus.get<LoginResult>("login").post(LoginResult(true, jumpLoginExtra))
                if (successTo.isNotEmpty()) {
                    RouterDispatcher.instance.navigate(successTo, false)
                }
                finish()
            } else {
                finishOnFailure()
            }
        })

    }


    private fun authorizeWeixin() {
        AuthHelper.authorize(
            this,
            {
                ErrorReporter.log("wx", "微信授权失败!")
                ExposureTracker.log("wx_login", "微信授权失败!")
                finishOnFailure()
            }, {
                ErrorReporter.log("wx", "微信授权成功!")
                ExposureTracker.log("wx_login", "微信授权成功!")
                finishWithInfo(it)
            }
        )
    }

    private fun loginWeixin() {
        AuthHelper.authorize(
            this,
            {
                // Finishing first does not skip the log calls, because finish only schedules
                // teardown.
                finishOnFailure()
                ErrorReporter.log("wx", "微信登录失败!")
                ExposureTracker.log("wx_login", "微信登录失败!")
            }, {
                ErrorReporter.log("wx", "微信登录成功!")
                ExposureTracker.log("wx_login", "微信登录成功!")
                // The string from the success callback is passed to login; the activity finishes
                // later, in the loginResult observer.
                viewModel.login(it, "0")
            }
        )
    }

    private fun finishOnFailure() {
        setResult(1111)
        finish()
    }

    /**
     * The caller receives the authorization string under ext_info with result code 1213.
     */
    private fun finishWithInfo(info: String) {
        val intent = Intent()
        intent.putExtra("ext_info", info)
        setResult(1213, intent)
        finish()
    }
}
