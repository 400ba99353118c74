package com.jm.shuabu.app

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.boot.AppInit
import app.ui.ext.makeGone
import app.net.api.ApiUrls
import app.router.RouterDispatcher
import app.router.addParam
import app.router.addWebUrl
import com.shuabu.tool.LogUtil
import com.shuabu.tool.PrefsManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.R
import com.jm.shuabu.widget.xtablayout.XTabLayout
import com.shuabu.entity.HomeInitCfgResp
import com.shuabu.ui.BaseFragment

/**
 * 主Fragment - 包含Tab切换逻辑
 */
class MainFragment : BaseFragment<MainViewModel>() {
    /**
     * One entry per tab, in tab order; a route that resolves to no fragment gets an empty one. A
     * tab position is used directly as an index into this list.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Tab order is fixed: 0 home, 1 webview, 2 popup webview, 3 zuanzuan, 4 mine. Stays empty
     * until initFragments runs, and selectTabByUrl relies on that.
     */
    private val tabUrls: ArrayList<String> = ArrayList()
    /**
     * Set by selectTabByUrl when it is called before the tabs exist; setupTabs reads it once.
     */
    private var pendingUrl: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun createViewModel(): MainViewModel {
        return obtainViewModel(MainViewModel::class.java)
    }

    /**
     * initFragments must run first: setupTabs shows fragments[0] and looks up pendingUrl in
     * tabUrls.
     */
    override fun initData() {
        // 初始化Fragment列表和tab URLs
        initFragments()
        // 设置tab切换监听
        setupTabs()
        // 准备view
        onViewsReady()
    }

    /**
     * 初始化Fragment列表和URLs数组
     */
    fun initFragments() {
        // 赚赚(任务)
        val missionTaskUrl = PrefsManager.get(
            AppInit.context
        ).getString("MISSION_TASK_URL", ApiUrls.getTaskUrl())
        Log.e("MainFragment", "weburl=$missionTaskUrl")

        // Tab 0: 首页
        tabUrls.add("/home/fragment/home")

        // Tab 1: 公共WebViewFragment
        tabUrls.add("/base/fragment/webview".addWebUrl(ApiUrls.getWebBaseUrl()).addParam("show_title", "0"))

        // Tab 2: 公共WebViewFragment, 地址取自初始化配置
        val tixianUrl = AppInit.getHomeInitCfg()?.show_lottery_popup_url ?: ""
        // Added even when the config URL is empty, so the tabs after it keep their positions.
        tabUrls.add("/base/fragment/webview".addWebUrl(tixianUrl).addParam("show_title", "0"))
        // A config that arrives later gives the tab a new page with its url, shown if the tab is.
        LiveEventBus.get("INIT_CFG_CHANGED_data", HomeInitCfgResp::class.java).observe(viewLifecycleOwner) {
            val old = fragments[2]
            tabUrls[2] = "/base/fragment/webview".addWebUrl(it.show_lottery_popup_url ?: "").addParam("show_title", "0")
            fragments[2] = RouterDispatcher.instance.fetchFragment(tabUrls[2]) ?: Fragment()
            childFragmentManager.beginTransaction().remove(old).commitAllowingStateLoss()
            if (old.isVisible) selectTab(2)
        }

        // Tab 3: 赚赚
        tabUrls.add("/zuanzuan/fragment/zuanzuan".addWebUrl(missionTaskUrl))

        // Tab 4: 我的 - MineFragment
        tabUrls.add("/mine/fragment/mine")

        // 通过路由获取Fragment实例
        for (url in tabUrls) {
            // A route that returns null adds an empty fragment, so the tabs after it keep their places.
            fragments.add(RouterDispatcher.instance.fetchFragment(url) ?: Fragment())
        }
    }

    /**
     * 设置底部Tab切换监听
     */
    fun setupTabs() {
        requireView().findViewById<XTabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: XTabLayout.Tab) {
                LogUtil.log("fragment", "onTabUnselected")
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
                LogUtil.log("fragment", "onTabReselected")
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                // When AppInit is disabled, tabs 1 and 2 open login instead. Selecting tab 0 fires
                // this listener again with position 0, which shows home.
                if (!AppInit.isEnabled()) {
                    val tabLayout = requireView().findViewById<XTabLayout>(R.id.tab_layout)
                    val tabPosition = tabLayout.getSelectedTabPosition()
                    if (tabPosition == 1 || tabPosition == 2) {
                        // 跳转到登录页
                        RouterDispatcher.instance.navigateToLogin()
                        // 回到首页tab
                        requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(0)?.select()
                        // Stop here so the blocked tab's fragment is never shown.
                        return
                    }
                }
                selectTab(requireView().findViewById<XTabLayout>(R.id.tab_layout).getSelectedTabPosition())
                LogUtil.log("fragment", "onTabSelected")
            }
        })

        // 显示初始Fragment
        // Tab 0 is already selected, so selecting it (or no tab) would show nothing.
        if (pendingUrl == null || findTabIndex(pendingUrl!!) <= 0) {
            // Only tab 0 is added; nothing else is attached yet, so nothing needs hiding.
            showFragment(0)
        } else {
            // 如果有待处理的URL,选中对应tab
            val index = findTabIndex(pendingUrl!!)
            requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(index)?.select()
        }

        // 隐藏部分tab和图标
        if (AppInit.isAlpha) {
            requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(1)?.let { tab ->
                tab.tabView?.let { tabView ->
                    makeGone(tabView)
                }
            }
            requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(2)?.let { tab ->
                tab.tabView?.let { tabView ->
                    makeGone(tabView)
                }
            }
            requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(3)?.let { tab ->
                tab.tabView?.let { tabView ->
                    makeGone(tabView)
                }
            }
            makeGone(requireView().findViewById<ImageView>(R.id.get_phone_icon))
        }
    }

    /**
     * 显示指定index的Fragment
     */
    fun showFragment(index: Int) {
        LogUtil.log("fragment", "show fragment index:$index")
        // Throws IndexOutOfBoundsException when index is outside fragments.
        val fragment = fragments[index]
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        // A fragment is added on its first show and only shown after that. Adding it twice would
        // throw.
        if (!fragment.isAdded) {
            ft.add(R.id.content_box, fragment)
        }
        ft.show(fragment)
        // Set for child fragments that check userVisibleHint rather than hidden state.
        fragment.userVisibleHint = true
        // Allowing state loss lets a tab switch after onSaveInstanceState go through instead of
        // throwing.
        ft.commitAllowingStateLoss()
    }

    /**
     * 选中指定index的Tab
     */
    fun selectTab(index: Int) {
        // Show the new fragment first, then hide the others, so the content area is not left empty
        // between the two steps.
        showFragment(index)
        hideOtherFragments(index)
    }

    /**
     * 隐藏其他Fragment
     */
    fun hideOtherFragments(index: Int) {
        // Each hidden fragment gets its own transaction and commit.
        for (i in fragments.indices) {
            if (i != index) {
                val fragment = fragments[i]
                fragment.userVisibleHint = false
                val ft: FragmentTransaction = childFragmentManager.beginTransaction()
                ft.hide(fragment)
                ft.commitAllowingStateLoss()
            }
        }
    }

    fun onViewsReady() {
    }

    /**
     * 根据URL选择对应的Tab
     * 这个方法供外部调用
     */
    fun selectTabByUrl(url: String) {
        if (tabUrls.isEmpty()) {
            // Fragment可能还没初始化完成
            pendingUrl = url
        } else {
            val index = findTabIndex(url)
            // A URL that matches no tab is ignored.
            if (index != -1) {
                requireView().findViewById<XTabLayout>(R.id.tab_layout).getTabAt(index)?.select()
            }
        }
    }

    /**
     * 查找URL对应的Tab索引
     */
    fun findTabIndex(url: String): Int {
        // Tabs 1 and 2 share a path: the one with the url's web_url wins, else the earlier one.
        var index = -1
        val webUrl = Uri.parse(url).getQueryParameter("web_url")
        for (tabUrl in tabUrls) {
            val inputPath = Uri.parse(url).getPath()
            if (inputPath != null) {
                val tabPath = Uri.parse("app://page$tabUrl").getPath()
                if (tabPath == inputPath) {
                    if (Uri.parse("app://page$tabUrl").getQueryParameter("web_url") == webUrl) {
                        return tabUrls.indexOf(tabUrl)
                    }
                    if (index == -1) index = tabUrls.indexOf(tabUrl)
                }
            }
        }
        return index
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
