/*
 * Shows the current user's id, nickname and avatar. It prefers the logged-in user cached in
 * UserManager and otherwise asks PersonInfoViewModel to load one. The loaded user reaches
 * showUserInfo through the userData observer. Tapping the name row opens the nickname editor, and
 * nickname events from the bus rewrite the name label while this screen is alive.
 */
package com.jm.shuabu.mine.ui

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.mine.R
import com.jm.shuabu.mine.viewmodel.PersonInfoViewModel
import com.shuabu.entity.UserDomain
import com.shuabu.ui.BaseActivity
import com.shuabu.widgets.round.widget.RoundImageView
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout

import app.user.ExposureTracker
import app.user.UserManager
import app.ui.ext.load
import app.ui.ext.click

@Route(path = "/mine/activity/person_info")
class PersonInfoActivity : BaseActivity<PersonInfoViewModel>() {
    override fun getLayoutId(): Int = R.layout.mine_activity_person_info

    override fun createViewModel(): PersonInfoViewModel? {
        return obtainViewModel(PersonInfoViewModel::class.java)
    }

    override fun initView() {
        setStatusBar(-1, true)
        findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_title).text = "个人资料"
        setStatusLayout(findViewById<MultiStatusConstraintLayout>(R.id.statusLayout))
        val mData = UserManager.getUser()
        // A logged-in cached user fills the views directly; otherwise loadData is called and the
        // result arrives later through userData.
        if (mData != null && mData.is_login) {
            findViewById<TextView>(R.id.tv_id_num).text = mData.uid
            findViewById<TextView>(R.id.tv_realName).text = mData.nickname
            findViewById<RoundImageView>(R.id.iv_head).load(mData.avatar)
        } else {
            viewModel?.loadData()
        }

        findViewById<TextView>(R.id.tv_head).click(block = {
        })

        findViewById<TextView>(R.id.tv_name).click(block = {
            navigateTo("/mine/activity/modify_name", null)
        })
        // Observers are bound to this activity's lifecycle, so updates posted by
        // ModifyNameActivity reach the label when this screen is active again.
        LiveEventBus.get("update_user_nickname", String::class.java)
            .observe(this, Observer<String> {
                findViewById<TextView>(R.id.tv_realName).text = it
            })
        LiveEventBus.get("/mine/activity/modify_name", String::class.java)
            .observe(this, Observer<String> {
                findViewById<TextView>(R.id.tv_realName).text = it
            })
        // Every value emitted by userData goes to showUserInfo, including null.
        viewModel?.userData?.observe(this,
            Observer<UserDomain> { user -> showUserInfo(user) })
        // Recorded once per initView call, unlike SettingActivity, which records its page view in
        // onResume.
        ExposureTracker.trackPageView("个人资料页", "个人资料")
    }

    private fun showUserInfo(user: UserDomain?) {
        // A null user means there is nothing to show, so the screen closes.
        if (user == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_id_num).text = user.uid
        findViewById<TextView>(R.id.tv_realName).text = user.nickname
        findViewById<RoundImageView>(R.id.iv_head).load(user.avatar)
    }
}
