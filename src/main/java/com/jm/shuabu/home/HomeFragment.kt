/*
 * Binds the home screen to HomeViewModel in two ways. The view model's LiveData drives the
 * activity cards. The home, luck, stage, exchange, offline and coin-reward replies arrive as
 * LiveEventBus posts on channels named after each reply class. A tap on a reward calls a claim
 * method on the view model. A coin reward is closed out through data cached in AdvCacheStore,
 * which the "video_adv_finish" observer compares against the scene whose video finished. A login
 * change, a pull to refresh, resume and pause each start a reload or switch timers.
 */
package com.jm.shuabu.home

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adv.AdvApi
import app.net.model.ErrorHandler
import app.ui.ext.click
import app.ui.ext.showShortToast
import app.user.AdvCacheStore
import app.user.UserManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.reward.CoinRewardConfig
import com.jm.reward.CoinRewardDialog
import com.jm.reward.NewCoinRewardDialog
import com.jm.shuabu.home.entity.CoinRewardResponse
import com.jm.shuabu.home.entity.HomeInitResponse
import com.jm.shuabu.home.entity.LuckGoldResponse
import com.jm.shuabu.home.entity.OfflineInitResponse
import com.jm.shuabu.home.entity.StageResponse
import com.jm.shuabu.home.entity.StepExchangeResponse
import com.shuabu.entity.LoginResult
import com.shuabu.stepCounter.service.local.StepCounterLocalService
import com.shuabu.ui.BaseFragment
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout

/**
 * The home tab: coins, today's steps, the luck coin, stage, offline and step-exchange rewards, the
 * entries, the lucky coins and the activity cards, fed by HomeViewModel.
 */
@Route(path = "/home/fragment/home")
class HomeFragment : BaseFragment<HomeViewModel>() {

    override fun getLayoutId(): Int = R.layout.home_fragment_home

    override fun createViewModel(): HomeViewModel = obtainViewModel(HomeViewModel::class.java)

    override fun initData() {
        val view = requireView()
        setStatusLayout(view.findViewById(R.id.home_status))
        // The retry of the error states loads the whole home again.
        view.findViewById<MultiStatusConstraintLayout>(R.id.home_status).setOnRetryListener { viewModel.autoRefreshData() }
        val hot = view.findViewById<HotActivityView>(R.id.home_hot_activity)
        hot.setOnCrazyDotListener(object : HotActivityView.CrazyDotListener {
            // The answer returns through extractTaskTypeLiveData, observed below.
            override fun onCrazyDotClick(taskType: String) = viewModel.fetchExtractTaskType(taskType)
        })
        viewModel.activityLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                hot.setHotData(it)
                // Each card that has a task type asks for its timer, and the answers arrive in
                // activityTimeLiveData. listOfNotNull skips a card that has none.
                listOfNotNull(it.red_package_rain?.task_type, it.crazy_dot?.task_type).forEach(viewModel::requestActivityTime)
            }
        }
        viewModel.activityTimeLiveData.observe(viewLifecycleOwner) { if (it != null) hot.setActivityTimer(it) }
        viewModel.extractTaskTypeLiveData.observe(viewLifecycleOwner) {
            // The crazy dot's coins are paid by fetchCoinReward once its video has finished.
            AdvCacheStore.put("coin_reward_data", CoinRewardResponse().apply { ad_scene = it.ad_scene.orEmpty(); coin_uuid = it.coin_uuid.orEmpty() })
            // The dialog carries the same ad_scene that was just cached, so the video it starts
            // matches the "video_adv_finish" check.
            NewCoinRewardDialog.show(CoinRewardConfig().apply { msg = getString(R.string.home_crazy_dot_pop, it.coin); ad_scene = it.ad_scene.orEmpty() })
        }
        // A sign-in or sign-out changes what the server answers, so the home data loads again.
        LiveEventBus.get("login", LoginResult::class.java).observe(viewLifecycleOwner) {
            viewModel.autoRefreshData()
            // If doudiViewModel is null, the doudi view is not reloaded.
            view.findViewById<DoudiView>(R.id.home_doudi).doudiViewModel?.load()
            UserManager.fetchUserInfo(viewModel)
        }
        view.findViewById<SwipeRefreshLayout>(R.id.home_refresh).apply {
            setOnRefreshListener {
                viewModel.manualRefresh()
                // The spinner is cleared at once and does not wait for the reload to finish.
                isRefreshing = false
            }
        }
        observeRewards(view)
    }

    private fun observeRewards(view: View) {
        val coin = view.findViewById<TextView>(R.id.tv_home_coin)
        val steps = view.findViewById<TextView>(R.id.tv_home_steps)
        val luck = view.findViewById<TextView>(R.id.tv_home_luck)
        val stage = view.findViewById<TextView>(R.id.tv_home_stage)
        val offline = view.findViewById<TextView>(R.id.tv_home_offline)
        val exchangeTitle = view.findViewById<TextView>(R.id.tv_home_exchange_title)
        val exchange = view.findViewById<TextView>(R.id.tv_home_exchange)
        // These local helpers serve both the full home reply and the single-part replies below, so
        // both paths draw the same views the same way.
        fun showSteps(count: Int) {
            steps.text = getString(R.string.home_steps, count)
            viewModel.updateStepCount(count)
        }
        fun showLuck(info: LuckGoldResponse?) {
            // A null reply or an empty expect_gold_1 hides the view. isVisible = false makes it
            // GONE, so it takes no taps.
            luck.isVisible = info?.expect_gold_1.isNullOrEmpty().not()
            luck.text = getString(R.string.home_luck, info?.expect_gold_1)
            // A tap is only possible while the view is visible, which means info is non-null when
            // the !! is reached.
            luck.click { viewModel.claimCoinReward(info!!.expect_gold_1, info.type, info.current_tag, info.expect_gold_1) }
        }
        fun showStage(info: StageResponse?) {
            // Shown only when the reply has a non-empty expect_gold.
            stage.isVisible = info?.expect_gold.isNullOrEmpty().not()
            stage.text = getString(R.string.home_stage, info?.msg, info?.expect_gold)
            stage.click { viewModel.claimCoinReward(info!!.expect_gold, info.type, info.current_tag, info.expect_gold) }
        }
        fun showExchange(info: StepExchangeResponse?) {
            AdvCacheStore.put("step_reward_data", info)
            // A null reply leaves just the single space between the two parts.
            exchangeTitle.text = "${info?.title.orEmpty()} ${info?.subtitle.orEmpty()}"
            exchange.text = info?.button_text
            exchange.click {
                // For example, msg_prefix "+", expect_gold "50" and msg_suffix " coins" make the
                // toast "+50 coins".
                viewModel.claimStepExchangeReward { "${it.msg_prefix}${it.expect_gold}${it.msg_suffix}".showShortToast() }
            }
        }
        // Every reply type has a channel named after its class's simple name, such as
        // "HomeInitResponse".
        LiveEventBus.get(HomeInitResponse::class.java.simpleName, HomeInitResponse::class.java).observe(viewLifecycleOwner) {
            if (it == null) return@observe
            coin.text = getString(R.string.home_coin, it.coin)
            // The first of the limit and times infos with a non-empty expect_gold_1 is shown. If
            // neither has one, showLuck gets null and hides the view.
            showLuck(listOfNotNull(it.receive?.luck_limit_info, it.receive?.luck_times_info).firstOrNull { l -> l.expect_gold_1.isNotEmpty() })
            showStage(it.receive?.stage_info)
            showExchange(it.receive?.step_exchange_info)
            // The step count comes from the local counter, not from this reply.
            showSteps(StepCounterLocalService.todaySteps)
            viewModel.checkLuckCoinRefresh("limit")
        }
        LiveEventBus.get(LuckGoldResponse::class.java.simpleName, LuckGoldResponse::class.java).observe(viewLifecycleOwner, ::showLuck)
        LiveEventBus.get(StageResponse::class.java.simpleName, StageResponse::class.java).observe(viewLifecycleOwner, ::showStage)
        LiveEventBus.get(StepExchangeResponse::class.java.simpleName, StepExchangeResponse::class.java).observe(viewLifecycleOwner, ::showExchange)
        LiveEventBus.get(OfflineInitResponse::class.java.simpleName, OfflineInitResponse::class.java).observe(viewLifecycleOwner) { info ->
            offline.isVisible = (info?.offline_coin_num?.toIntOrNull() ?: 0) > 0
            offline.text = getString(R.string.home_offline, info?.offline_coin_num)
            offline.click { viewModel.claimCoinReward(info!!.offline_coin_num, info.type, "", info.offline_coin_num) }
        }
        // Live step changes take the same path as the count drawn with the home reply.
        LiveEventBus.get(StepCounterLocalService.STEPS_CHANGED, Int::class.java).observe(viewLifecycleOwner, ::showSteps)
        // A forced step report has reached the server: the stage it unlocked can be fetched.
        LiveEventBus.get("event_step_counter_info_report_callback", ErrorHandler::class.java).observe(viewLifecycleOwner) { viewModel.fetchStageReward() }
        LiveEventBus.get("refresh_home_money", Boolean::class.java).observe(viewLifecycleOwner) { viewModel.refreshHome() }
        LiveEventBus.get(CoinRewardResponse::class.java.simpleName, CoinRewardResponse::class.java).observe(viewLifecycleOwner) {
            if (it != null) CoinRewardDialog.show(requireActivity().supportFragmentManager, it, it.reward_type)
        }
        // The video of a reward dialog doubles its coins; the crazy dot's video pays the task.
        LiveEventBus.get("video_adv_finish", String::class.java).observe(viewLifecycleOwner) { scene ->
            val data = AdvCacheStore.get("coin_reward_data") as? CoinRewardResponse
            // Nothing happens when no reward is cached or when the finished video belongs to a
            // different scene.
            if (data == null || data.ad_scene != scene) return@observe
            // is_ad == 1 takes the ad-reward request; any other value takes the coin-reward
            // request.
            if (data.is_ad == 1) viewModel.fetchAdRewards() else viewModel.fetchCoinReward()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause switch the view model between its foreground and background timers.
        viewModel.startForegroundTimer()
        // A background run that reached its time lets the start-count luck coin refresh.
        viewModel.checkLuckCoinRefresh("limit")
    }

    override fun onPause() {
        super.onPause()
        viewModel.startBackgroundTimer()
    }
}
