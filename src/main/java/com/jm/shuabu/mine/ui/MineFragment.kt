/*
 * Shows the user's personal center: avatar, name, coin and cash amounts, invite code, a list of
 * feature panels, an ad slot and a share banner. Each emission of the view model's user data stops
 * the pull-to-refresh spinner, resets the whole view to its logged-out look, fills it from the new
 * data and then reports exposure events. Login and logout events from the event bus drop the
 * cached amounts and reload the data. Pull-to-refresh, resuming while visible and being unhidden
 * also reload it. The cached coin and balance decide whether tapping an amount opens its url or
 * the login screen.
 */
package com.jm.shuabu.mine.ui

import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.mine.R
import com.jm.shuabu.mine.viewmodel.MineViewModel
import com.shuabu.entity.LoginResult
import com.shuabu.entity.UserDomain
import com.shuabu.ui.BaseFragment

import kotlinx.android.synthetic.main.mine_fragment_mine.*

import app.statusbar.StatusBarUtil
import com.shuabu.tool.LogUtil

import app.adv.AdvApi
import app.user.ExposureTracker
import app.user.UserManager
import app.ad.ShareBannerHelper
import app.ad.ClipboardHelper
import app.mine.ui.PanelAdapterHolder
import app.router.RouterDispatcher
import app.router.needLogin
import app.ui.ext.middleFont
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import app.ui.ext.click
import app.ui.ext.load
import app.ui.ext.showShortToast
import ads.loader.DownloadFeedLoader
import app.jalvenor.JalveNorBinder

/**
 * 我的界面 Fragment
 * 显示用户个人信息、积分等
 */
@Route(path = "/mine/fragment/mine")
class MineFragment : BaseFragment<MineViewModel>() {
    /**
     * Set from the latest user data; while null, tapping the coin or cash area opens the login
     * screen instead of the amount's url.
     */
    private var coin: UserDomain.Domain? = null
    private var balance: UserDomain.Domain? = null
    /**
     * Copied from the latest user's is_login; it picks which exposure events are sent and where a
     * tap on the name or avatar leads.
     */
    private var isLogin = false

    /**
     * 功能适配器
     */
    private lateinit var adapter: PanelAdapterHolder

    /**
     * 页面标题常量 - 个人中心
     */
    private val title = "个人中心"

    override fun getLayoutId(): Int = R.layout.mine_fragment_mine

    override fun initViews() {
        tv_gold_coin.middleFont()
        tv_money.middleFont()
        tv_money_unit.middleFont()
        setupClickListeners()
        // 初始化功能列表
        adapter = PanelAdapterHolder()
        // The adapter has to exist before the observer below runs, because every update calls
        // resetState, which clears the adapter, and an unset lateinit property would throw.
        recyclerView.adapter = adapter.getAdapter()
        setStatusLayout(statusLayout)

        // trackExposure runs after updateUserInfo so that it reads the isLogin value of the data
        // just shown.
        viewModel?.getUserData()?.observe(this) {
            swipe_refresh.isRefreshing = false
            updateUserInfo(it)
            trackExposure()
        }
        // 监听登录状态变化（登录/登出）
        LiveEventBus.get("login", LoginResult::class.java).observe(this) { result ->
            // 清空本地缓存的金币/余额信息
            coin = null
            // Clearing the cached amounts right away sends taps on them to the login screen until
            // loadData delivers fresh data.
            balance = null

            // The two checks are exclusive: a logout clears the stored user, a login refreshes the
            // share banner, and both reload the data.
            if (!result.isLogin) {
                // 登出时清除用户信息
                UserManager.clearUser()
            }

            if (result.isLogin) {
                // 登录成功后刷新分享 banner
                ShareBannerHelper.refresh()
            }

            // 重新获取用户信息
            viewModel?.loadData()
        }
        // 监听用户昵称更新事件
        LiveEventBus.get("update_user_nickname", String::class.java).observe(this) { nickname ->
            tv_name.text = nickname
        }
        // 更新分享 banner 数据
        ShareBannerHelper.getBannerData().observe(this) { data ->
            ShareBannerHelper.bindBanner("2", mine_share_banner, data.ex_user_center_banner)
        }

        // The spinner is stopped in the user data observer, not here.
        swipe_refresh.setOnRefreshListener {
            viewModel?.loadData()
            ShareBannerHelper.refresh()
        }

        // The first load of the ad slot and the share banner when the views are built.
        loadAdBanner()
        ShareBannerHelper.refresh()
    }

    /**
     * 加载广告banner
     */
    fun loadAdBanner() {
        // Ad type 0 loads a feed ad into the text-and-picture slot using pic_id, and type 4 binds
        // the JalveNor data into the same slot. Any other type leaves the slot unchanged.
        AdvApi.loadAd("user_ad", AdvApi.typeImage, callback = { data ->
            when (data.ad_type) {
                0 -> {
                    DownloadFeedLoader.getInstance().loadFeedAd(data.pic_id, "user_ad", layout_mine_text_pic_adv)
                }

                4 -> {
                    JalveNorBinder.bindJalveNor(
                        context,
                        layout_mine_text_pic_adv,
                        AdvApi.getJalveNorData()
                    )
                }
            }
        })
    }


    /**
     * A logged-in user sends one exposure event; a logged-out user sends two, one for the login
     * entry and one for the not-logged-in state.
     */
    private fun trackExposure() {
        if (isLogin) {
            // 已登录用户上报登录曝光
            ExposureTracker.trackExposure(title, "${title}登录曝光")
        } else {
            // 未登录用户上报登录按钮曝光和未登录曝光
            ExposureTracker.trackExposure(title, "${title}登陆")
            ExposureTracker.trackExposure(title, "${title}未登录曝光")
        }
    }

    /**
     * Coming back from hidden reloads the user data and the ad slot, but not the share banner.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel?.loadData()
            loadAdBanner()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug("mine", "visibility:${userVisibleHint}")
        // The reload happens only when userVisibleHint is true, and the hint value is logged
        // first.
        if (userVisibleHint) {
            viewModel?.loadData()
        }
    }

    override fun setupStatusBar() {
        StatusBarUtil.setViewsPadding(this, arrayOf(status_bar_view))
        initStatusBarHeight()
    }


    override fun createViewModel(): MineViewModel = obtainViewModel(MineViewModel::class.java)

    fun setupClickListeners() {
        iv_setting.click {
            ExposureTracker.trackClick(title, "设置")

            navigate("/mine/activity/setting", null)
        }

        // 资料编辑点击事件
        iv_edit.click {
            // Visitors cannot open profile editing, and nothing is tracked for their tap.
            if (UserManager.isVisitor()) {
                return@click
            }
            ExposureTracker.trackClick(title, "资料修改")
            navigate("/mine/activity/person_info".needLogin(), null)
        }

        // The name and the avatar behave the same: visitors are ignored, a logged-in user opens
        // profile info, and anyone else opens the login screen.
        tv_name.click {
            if (UserManager.isVisitor()) {
                return@click
            }
            ExposureTracker.trackClick(title, "个人中心登陆")
            if (isLogin) {
                navigate("/mine/activity/person_info".needLogin(), null, false)
            } else {
                navigate("/account/activity/login", null, false)
            }
        }
        iv_head.click {
            if (UserManager.isVisitor()) {
                return@click
            }
            ExposureTracker.trackClick(title, "个人中心登陆")
            if (isLogin) {
                navigate("/mine/activity/person_info".needLogin(), null, false)
            } else {
                navigate("/account/activity/login", null, false)
            }
        }

        ll_coin.click {
            ExposureTracker.trackClick(title, "当前金币")
            // With no coin data the tap opens login, passing true as the third argument, where the
            // name and avatar taps pass false; otherwise it opens the coin's own url.
            if (coin == null) {
                navigate("/account/activity/login", null, true)
                return@click
            }
            navigate(coin!!.url, null)
        }

        ct_money.click {
            ExposureTracker.trackClick(title, "现金金额")
            if (balance == null) {
                navigate("/account/activity/login", null, true)
                return@click
            }
            navigate(balance!!.url, null)
        }


    }

    /**
     * The logged-out look: no user, amounts, texts or panels.
     */
    private fun resetState() {
        // Every field the update can set is put back here, so nothing from a previous user stays
        // on screen when the new data leaves it unset.
        isLogin = false
        coin = null
        balance = null
        iv_head.setImageDrawable(null)
        tv_name.text = "点击登录"
        tv_gold_coin.text = "— —"
        tv_money.text = "— —"
        for (v in arrayOf(visitor_login, iv_edit, tv_money_draw, tv_money_unit, tv_phone_num, tv_nickName, tv_copy)) v.makeGone()
        adapter.getAdapter().clear()
    }

    /**
     * 更新用户信息显示
     */
    private fun updateUserInfo(userDomain: UserDomain?) {
        // Because the reset comes first, a null userDomain leaves the screen in its logged-out
        // look.
        resetState()
        userDomain?.let { user ->
            if (UserManager.isVisitor()) {
                // The visitor login click is set again on every update.
                visitor_login.click {
                    RouterDispatcher.instance.navigateToLogin()
                }
                visitor_login.makeVisible()
            } else {
                visitor_login.makeGone()
            }
            // 更新登录状态
            isLogin = user.is_login
            iv_head.load(user.avatar)
            if (user.notice.isNullOrEmpty()) {
                tv_phone_num.makeGone()
            } else {
                tv_phone_num.makeVisible()
                tv_phone_num.text = user.notice
            }
            // The slogan is hidden when it is blank, so a slogan of only spaces is not shown,
            // while the notice above is hidden only when it is empty.
            if (user.slogan.isNullOrBlank()) {
                tv_nickName.makeGone()
            } else {
                tv_nickName.makeVisible()
                tv_nickName.text = user.slogan
            }
            // An invite code takes over the slogan's text view. With slogan "Hi" and invite code
            // "AB12" the view shows "邀请码：AB12", and the copy button copies "AB12".
            if (!user.invite_code.isNullOrEmpty()) {
                if (tv_nickName.visibility != View.VISIBLE) {
                    tv_nickName.makeVisible()
                }
                tv_nickName.text = "邀请码：${user.invite_code}"
                tv_copy.makeVisible()
                // 点击复制邀请码
                tv_copy.click {
                    showShortToast("已复制！")
                    ClipboardHelper.copy(context, user.invite_code)
                }
            } else tv_copy.makeGone()
            // When logged in, the amounts come from coin and balance; if either is null, its text
            // is set to null.
            if (user.is_login) {
                // 已登录
                tv_name.text = user.nickname
                iv_edit.makeVisible()
                tv_money_draw.makeVisible()
                tv_money_unit.makeVisible()
                tv_gold_coin.text = user.coin?.amount
                tv_money.text = user.balance?.amount
            } else {
                // 未登录
                tv_gold_coin.text = "— —"
                tv_money.text = "— —"
                tv_name.text = "点击登录"
                iv_edit.makeGone()
                tv_money_draw.makeGone()
                tv_money_unit.makeGone()
            }

            // Visitors never see the edit icon, even when is_login is true.
            if (UserManager.isVisitor()) {
                iv_edit.makeGone()
            }

            // 保存当前的 coin 和 balance 数据
            coin = user.coin
            balance = user.balance

            // Panels are set only when the list is non-empty, so a null or empty list leaves the
            // panel list cleared.
            adapter.getAdapter().clear()
            user.panels?.apply {
                if (this.isNotEmpty()) {
                    adapter.getAdapter().setData(user.panels)
                }
            }

        }
    }
}
