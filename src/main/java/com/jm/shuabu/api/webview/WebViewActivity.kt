package com.jm.shuabu.api.webview

import com.alibaba.android.arouter.facade.annotation.Route
import com.jm.shuabu.R
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel

/** A page of its own around WebViewFragment, with this intent's extras as its arguments. */
@Route(path = "/base/activity/webview")
class WebViewActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        if (supportFragmentManager.findFragmentById(R.id.container_main) == null) {
            val fragment = WebViewFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.container_main, fragment).commit()
        }
    }
}
