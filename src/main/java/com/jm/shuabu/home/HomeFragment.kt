package com.jm.shuabu.home

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.entity.LoginResult
import com.shuabu.ui.BaseFragment

/** The home tab: the entries, the lucky coins and the activity cards, fed by HomeViewModel. */
@Route(path = "/home/fragment/home")
class HomeFragment : BaseFragment<HomeViewModel>() {

    override fun getLayoutId(): Int = R.layout.home_fragment_home

    override fun createViewModel(): HomeViewModel = obtainViewModel(HomeViewModel::class.java)

    override fun initData() {
        val view = requireView()
        setStatusLayout(view.findViewById(R.id.home_status))
        val hot = view.findViewById<HotActivityView>(R.id.home_hot_activity)
        hot.setOnCrazyDotListener(object : HotActivityView.CrazyDotListener {
            override fun onCrazyDotClick(taskType: String) = viewModel.fetchExtractTaskType(taskType)
        })
        viewModel.activityLiveData.observe(viewLifecycleOwner) { if (it != null) hot.setHotData(it) }
        viewModel.activityTimeLiveData.observe(viewLifecycleOwner) { if (it != null) hot.setActivityTimer(it) }
        // A sign-in or sign-out changes what the server answers, so the home data loads again.
        LiveEventBus.get("login", LoginResult::class.java).observe(viewLifecycleOwner) { viewModel.autoRefreshData() }
        view.findViewById<SwipeRefreshLayout>(R.id.home_refresh).apply {
            setOnRefreshListener {
                viewModel.manualRefresh()
                isRefreshing = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.startForegroundTimer()
    }

    override fun onPause() {
        super.onPause()
        viewModel.startBackgroundTimer()
    }
}
