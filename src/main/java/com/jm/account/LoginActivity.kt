package com.jm.account

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.account.weixin.WeixinAuthActivity
import com.shuabu.entity.LoginResult
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel

/**
 * The login page: WeChat sign-in goes through WeixinAuthActivity, which gets this page's
 * successTo and jump_login_extra. The page closes once "login" posts a login.
 */
@Route(path = "/account/activity/login")
class LoginActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        findViewById<View>(R.id.login_weixin).setOnClickListener {
            val intent = Intent(this, WeixinAuthActivity::class.java)
            intent.putExtras(getIntent())
            startActivity(intent.putExtra("type", "weixin_login"))
        }
        LiveEventBus.get("login", LoginResult::class.java).observe(this) {
            if (it.isLogin) finish()
        }
    }
}
