/*
 * Builds the settings screen. It has entries for the service agreement, personal info, the privacy
 * agreement and logout, a readout of the Glide photo cache size, and a button to clear that cache.
 * Logout goes through a non-cancelable LogoutDialog whose listener calls SettingViewModel.logout.
 * Page views are tracked on every resume and clicks are tracked under pageName. Entry visibility
 * depends on login and visitor state.
 */
package com.jm.shuabu.mine.ui

import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.jm.shuabu.mine.R
import com.jm.shuabu.mine.viewmodel.SettingViewModel
import com.shuabu.ui.BaseActivity

import app.user.ExposureTracker
import app.user.UserManager
import app.mine.ui.LogoutListener
import app.net.api.ApiUrls
import app.router.needLogin
import app.router.addWebUrl
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import app.ui.ext.click
import app.base.util.openPage
import com.bumptech.glide.Glide

@Route(path = "/mine/activity/setting")
class SettingActivity : BaseActivity<SettingViewModel>() {
    override fun getLayoutId(): Int = R.layout.mine_activity_setting

    override fun createViewModel(): SettingViewModel? {
        return obtainViewModel(SettingViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so each resume counts as a page view.
        ExposureTracker.trackPageView(pageName, "设置")
    }

    /**
     * Initialized at construction, so it is set before onResume reads it.
     */
    val pageName = "设置页"

    override fun initView() {
        setStatusBar(-1, true)
        findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_title).text = "设置"

        findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_title).setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press, so a hidden developer page opens without
            // also triggering a normal click.
            override fun onLongClick(v: View?): Boolean {
                openPage(this@SettingActivity, "/app/activity/develop")
                return true
            }
        })

        findViewById<TextView>(R.id.tv_protocol).click(block = {
            openRoute(
                "/base/activity/webview".addWebUrl(
                    ApiUrls.serviceAgreementUrl
                ), null, true
            )
        })

        findViewById<TextView>(R.id.tv_person_info).click(block = {
            ExposureTracker.trackClick(pageName, "个人资料")
            openRoute(
                "/mine/activity/person_info".needLogin(), null, false)
        })

        findViewById<TextView>(R.id.tv_private_protocol).click(block = {
            openPage(this@SettingActivity, ApiUrls.privacyAgreementUrl)
        })

        findViewById<TextView>(R.id.tv_logout).click(block = {
            ExposureTracker.trackClick(pageName, "弹窗退出登录")
            val dialog = LogoutDialog().also {
                // Not cancelable, so the dialog can only be left through its own buttons; the
                // logout listener calls viewModel.logout.
                it.setCancelable(false)
                it.setLogoutListener(object : LogoutListener {
                    override fun logout() {
                        viewModel?.logout()
                    }
                })
            }
            dialog.show(supportFragmentManager, "")
        })

        // Adds the byte lengths of the entries directly in Glide's photo cache directory.
        val cache = Glide.getPhotoCacheDir(this)?.listFiles()?.sumOf { it.length() }
        // Integer division by 1048576 truncates, so 3,500,000 bytes shows as "3MB".
        val cacheSize: Long? = cache?.div((1024 * 1024))
        findViewById<TextView>(R.id.tv_cacheNum).text = cacheSize.toString() + "MB"

        // Deletes the whole cache directory and sets the label to "0MB" without measuring it
        // again.
        findViewById<TextView>(R.id.tv_deleteCache).click(block = {
            Glide.getPhotoCacheDir(this)?.deleteRecursively()
            findViewById<TextView>(R.id.tv_cacheNum).text = "0MB"
        })
        // Visitor mode hides logout even for a logged-in user, and it also hides the personal
        // info entry.
        if (UserManager.isLogin() && !UserManager.isVisitor())
            // This code only ever makes logout visible and never hides it, so in other states it
            // keeps the visibility set by the layout.
            findViewById<TextView>(R.id.tv_logout).makeVisible()
        if (UserManager.isVisitor()) {
            findViewById<TextView>(R.id.tv_person_info).makeGone()
        }
    }
}
