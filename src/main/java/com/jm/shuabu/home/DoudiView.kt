/*
 * Shows up to three "lucky coin" spots (positions 1 to 3) and runs the flow from a click to a
 * claimed reward. A "show_doudi_coin" event goes through showExternal, which either arranges a
 * delay through DoudiViewModel or shows the spot. A click on a shown spot fetches info, opens a
 * pop dialog and caches the info under a key built from the position. A matching
 * "video_adv_finish" event then claims the coin, hides the spot and shows the result dialog.
 * current_pos links the click to the later finish event, and the bus observers only work after
 * onAttachedToWindow starts the view's own lifecycle.
 */
package com.jm.shuabu.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.reward.CoinRewardConfig
import com.jm.reward.NewCoinRewardDialog
import com.jm.shuabu.home.entity.DoudiInfo
import app.adv.AdvApi
import app.boot.AppInit
import app.router.RouterDispatcher
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import app.ui.ext.click
import app.user.AdvCacheStore
import app.user.ExposureTracker
import app.user.UserManager
import app.core.log.ErrorReporter
import com.common.biz.viewmodel.DoudiViewModel
import com.shuabu.tool.LogUtil

class DoudiView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), LifecycleOwner {


    /**
     * This registry is only moved to ON_START on attach and ON_DESTROY on detach, so the bus
     * observers that init binds to this owner get events only while the view is attached and are
     * dropped on detach.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    var doudiViewModel: DoudiViewModel? = null

    /**
     * This is the last position whose click produced showable info, and the ad-finish observer
     * reads it for both the cache key and the spot to hide; a later click on another spot
     * overwrites it.
     */
    var current_pos: Int = 0

    init {

        // Attaching the inflated layout as a child is what lets hideSelf and showSelf find the
        // three layout_tv_gold ids with findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_doudi, this, true)

        doudiViewModel = DoudiViewModel()
        // Looks up the entry that onGoldClicked cached under the same key for current_pos. A
        // reward is claimed only when there is one and the finished ad's scene matches the cached
        // pop's ad_scene, so events from other ads are ignored.
        LiveEventBus.get("video_adv_finish", String::class.java).observe(this) { adScene ->
            val cacheInfo =
                AdvCacheStore.get("${AdvApi.randomReward}$current_pos") as DoudiInfo? ?: return@observe
            if (cacheInfo.pop?.ad_scene == adScene) {
                LogUtil.d("dd", "观看兜底金币广告完成!")
                doudiViewModel?.claimReward(
                    cacheInfo.coin.toString(),
                    cacheInfo.curr_uuid
                ) { config ->
                    config?.let {
                        // This runs only when claimReward hands back a non-null config; the spot
                        // is hidden before the result dialog, and postDelay is then called for the
                        // same position.
                        hideSelf(current_pos)
                        showRewardDialog(it)
                        doudiViewModel?.postDelay(current_pos)
                    }
                }
            }
        }

        LiveEventBus.get("show_doudi_coin", Int::class.java).observe(this) { pos ->
            if (doudiViewModel?.canShow(pos) == false) {
                return@observe
            }
            showExternal(pos)

        }

    }


    fun onGoldClicked(pos: Int) {
        ExposureTracker.trackClick("首页", "兜底金币")
        ErrorReporter.report("兜底金币 点击")

        if (!UserManager.isLogin()) {
            //没有登录,跳转到登录页面
            RouterDispatcher.instance.navigateToLogin()
            return
        }

        // Only show == 0 hides the spot; any other value, including a null info, takes the else
        // branch, so a null info opens a dialog with empty texts and caches null.
        doudiViewModel?.fetchInfo { info ->
            if (info?.show == 0) {
                LogUtil.d("dd", "幸运金币达到上限!")
                hideSelf(pos)
            } else {
                current_pos = pos
                showPopInfo(info)
                // For pos 2 the key is AdvApi.randomReward followed by "2", the same key the
                // finish observer rebuilds from current_pos.
                AdvCacheStore.put("${AdvApi.randomReward}$pos", info)

            }
        }
    }


    fun hideLayout(layout: View) {
        layout.makeGone()
    }

    /**
     * Each call records an exposure, and the click handler passes this same pos back to
     * onGoldClicked.
     */
    fun showLayout(layout: View, pos: Int) {
        ExposureTracker.trackExposure("首页", "兜底金币")
        layout.makeVisible()
        layout.click {
            onGoldClicked(pos)
        }
    }

    fun hideExternal(pos: Int) {
        LogUtil.d("dd", "外部隐藏幸运金币:$pos")
        //设置空闲标志
        doudiViewModel?.setDelayed(pos, false)
        hideSelf(pos)
    }

    fun hideSelf(pos: Int) {
        LogUtil.d("dd", "自身隐藏:$pos")
        // Positions other than 1, 2 and 3 match no branch and change no view.
        when (pos) {
            1 -> {
                val layout_tv_gold_1 = findViewById<LinearLayout>(R.id.layout_tv_gold_1)
                hideLayout(layout_tv_gold_1)
            }

            2 -> {
                val layout_tv_gold_2 = findViewById<LinearLayout>(R.id.layout_tv_gold_2)
                hideLayout(layout_tv_gold_2)
            }

            3 -> {
                val layout_tv_gold_3 = findViewById<LinearLayout>(R.id.layout_tv_gold_3)
                hideLayout(layout_tv_gold_3)
            }
        }
    }

    fun showExternal(pos: Int) {
        //马甲不执行显示逻辑
        if (AppInit.isAlpha) {
            return
        }
        //没有登陆,不显示
        if (!UserManager.isLogin()) {
            return
        }
        LogUtil.d("dd", "外部显示幸运金币:$pos")
        //设置空闲标志
        doudiViewModel?.setDelayed(pos, true)
        //创建外部获取幸运金币的延迟任务
        if (doudiViewModel?.hasDelayTask(pos) == false) {
            //如果有内部的任务,下面代码不执行,否则执行
            if (!doudiViewModel?.isTimeUp(pos)!!) {
                doudiViewModel?.postDelay(pos)
                LogUtil.d("dd", "$pos 时间未到，还没有延迟任务，开始延迟任务")
            }
        } else {
            //执行任务
            doudiViewModel?.delayTask {
                showSelf(pos)
            }
        }
    }


    /**
     * 显示自己
     */
    private fun showSelf(pos: Int) {
        LogUtil.d("dd", "自身显示:${pos}")
        when (pos) {
            1 -> {
                val layout_tv_gold_1 = findViewById<LinearLayout>(R.id.layout_tv_gold_1)
                showLayout(layout_tv_gold_1, pos)
            }

            2 -> {
                val layout_tv_gold_2 = findViewById<LinearLayout>(R.id.layout_tv_gold_2)
                showLayout(layout_tv_gold_2, pos)
            }

            3 -> {
                val layout_tv_gold_3 = findViewById<LinearLayout>(R.id.layout_tv_gold_3)
                showLayout(layout_tv_gold_3, pos)
            }
        }
    }


    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // load is called after ON_START, so the bus observers are already active when loading
        // starts.
        doudiViewModel?.load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }


    private fun showRewardDialog(config: CoinRewardConfig) {
        NewCoinRewardDialog.show(config)
    }

    /**
     * Any missing pop field becomes an empty string; the ad_scene shown here is the same
     * pop.ad_scene that the finish observer later compares.
     */
    private fun showPopInfo(info: DoudiInfo?) {
        NewCoinRewardDialog.show(CoinRewardConfig().apply {
            msg = info?.pop?.msg ?: ""
            button_text = info?.pop?.botton_txt ?: ""
            cancel_text = info?.pop?.cancel_txt ?: ""
            ad_scene = info?.pop?.ad_scene ?: ""
        })
    }

}
