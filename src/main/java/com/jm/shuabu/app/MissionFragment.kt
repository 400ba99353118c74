/*
 * Web page fragment for the earning tab that adds an ad slot and one floating button on top of the
 * page. initData loads the ad into fl_ad, then restores the floating button from stored
 * preferences. onCreate subscribes to config-change events, which rerun the same choice with fresh
 * values. In both paths the self-task image button is tried first and the Bxm float ad is the
 * fallback. Both share the web_bxmContainer and web_bxmLogin views. The ad is loaded again each
 * time the fragment is shown after being hidden.
 */
package com.jm.shuabu.app

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.jalvenor.JalveNorBinder
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import com.shuabu.tool.PrefsManager
import ads.loader.DownloadFeedLoader
import app.adv.AdvApi
import app.user.ExposureTracker
import com.common.biz.viewmodel.DoudiViewModel
import app.ui.reward.RewardFlow
import com.alibaba.android.arouter.facade.annotation.Route
import com.bianxianmao.sdk.BDAdvanceFloatIconAd
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.R
import com.jm.shuabu.api.webview.WebViewFragment
import com.shuabu.entity.HomeInitCfgResp

/**
 * 赚赚页Fragment
 */
@Route(path = "/zuanzuan/fragment/zuanzuan")
open class MissionFragment : WebViewFragment() {
    /**
     * The same key goes to AdvApi.loadAd and to the feed loader, so a feed ad is loaded under the
     * spot that was requested.
     */
    val mAdSpotKey = "zhuanzhuan_ad"

    override fun getLayoutId(): Int {
        return R.layout.fragment_zuanzuan
    }

    override fun initData() {
        // super runs first so the web view is set up before the ad and button views are used.
        super.initData()
        // 加载悬浮广告
        loadFloatAd()

        // 恢复显示自服务按钮或变现猫广告
        val isSelfTaskShow = PrefsManager.get(context)
                .getInt("is_self_task_show", 0)
        // Missing preferences read as 0 and an empty string, so with nothing stored neither button
        // is shown.
        val selfImg = PrefsManager.get(context)
                .getString("self_task_img", "")
        val selfUrl = PrefsManager.get(context)
                .getString("self_task_url", "")
        val isBxmTaskShow = PrefsManager.get(context)
                .getInt("is_bxm_task_show", 0)
        val bxmSsp = PrefsManager.get(context)
                .getString("bxm_task_ssp", "")
        val bxmSpotId = PrefsManager.get(context)
                .getString("bxm_task_spot_id", "")

        // When both flags are 1 only the self-task button appears; when neither is 1 the container
        // is left as the layout has it.
        if (isSelfTaskShow == 1) {
            showSelfTaskButton(isSelfTaskShow, selfImg, selfUrl)
        } else if (isBxmTaskShow == 1) {
            showBxmFloatAd(isBxmTaskShow, bxmSsp, bxmSpotId)
        }
    }

    /**
     * 当Fragment隐藏状态变化时
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the tab again, for example when MainFragment hides and shows its fragments,
        // requests a fresh ad each time.
        if (!hidden) {
            loadFloatAd()
        }
    }

    /**
     * 显示自服务任务按钮
     */
    fun showSelfTaskButton(show: Int, img: String, url: String) {
        val bxmContainer = getView()?.findViewById<FrameLayout>(R.id.web_bxmContainer)
        val bxmLogin = getView()?.findViewById<View>(R.id.web_bxmLogin)
        bxmLogin!!.setOnTouchListener(SelfLoginTouchListener())
        if (bxmContainer == null) return

        // Any show other than 1 leaves the container unchanged, although the touch listener has
        // already been set.
        if (show == 1) {
            makeVisible(bxmContainer)
            val imageView = ImageView(context)
            // The image copies the container's layout-param width and height, which may be the
            // MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
            val lp = FrameLayout.LayoutParams(
                    bxmContainer.layoutParams.width,
                    bxmContainer.layoutParams.height
            )
            // Clearing first keeps a later config event from stacking a second image on the one
            // restored from preferences.
            bxmContainer.removeAllViews()
            bxmContainer.addView(imageView, lp)
            Glide.with(context!!).load(img).into(imageView)
            imageView.setOnClickListener(UrlClickListener(url))
        }
    }

    /**
     * 显示变现猫悬浮广告
     */
    fun showBxmFloatAd(show: Int, ssp: String, spot_id: String) {
        val bxmContainer = getView()?.findViewById<FrameLayout>(R.id.web_bxmContainer)
        val bxmLoginContainer = getView()?.findViewById<View>(R.id.web_bxmLogin)
        bxmLoginContainer!!.setOnTouchListener(BxmLoginTouchListener())
        if (bxmContainer == null) return

        // Both conditions must hold: show 1 with an ssp other than "bxm" takes the else branch and
        // hides both views.
        if (show == 1 && ssp == "bxm") {
            makeVisible(bxmContainer)
            bxmContainer.removeAllViews()
            // The login overlay is shown and hidden together with the ad container.
            makeVisible(bxmLoginContainer)
            val bdAdvanceFloatIconAd = BDAdvanceFloatIconAd(
                    activity,
                    bxmContainer,
                    spot_id
            )
            bdAdvanceFloatIconAd.loadAd()
            bdAdvanceFloatIconAd.setBdAdvanceFloatIconListener(BxmFloatIconListener())

            // 悬浮广告曝光埋点
            ExposureTracker.trackExposure(
                    "赚赚页",
                    "水果挑战"
            )
        } else {
            makeGone(bxmContainer)
            makeGone(bxmLoginContainer)
        }
    }

    /**
     * 加载悬浮广告
     */
    fun loadFloatAd() {
        // requireView throws when there is no view, so this must run only after the view exists,
        // as it does from initData and onHiddenChanged.
        val flad = requireView().findViewById<FrameLayout>(R.id.fl_ad)
        makeVisible(flad)

        AdvApi.loadAd(
                mAdSpotKey,
                AdvApi.typeImage
        ) { advisement ->
            when (advisement.ad_type) {
                // ad_type 0 hands pic_id to the feed loader, 4 binds JalveNor data, and any other
                // type leaves fl_ad visible but unfilled.
                0 -> {
                    DownloadFeedLoader.getInstance().loadFeedAd(
                            advisement.pic_id,
                            mAdSpotKey,
                            getView()?.findViewById<FrameLayout>(R.id.fl_ad)
                    )
                }
                4 -> {
                    JalveNorBinder.bindJalveNor(
                            context,
                            getView()?.findViewById<FrameLayout>(R.id.fl_ad) ?: return@loadAd,
                            AdvApi.getJalveNorData()
                    )
                }
            }
        }
    }

    override fun openRewardPage() {
        // The reward flow opens only when the store status is 1, and runs init, setCancelable,
        // show, then release in that order.
        if (DoudiViewModel.Store.getInstance().getStatus() == 1) {
            val gameplay = RewardFlow.get(this)
            gameplay.init()
            gameplay.setCancelable(true)
            gameplay.show()
            gameplay.release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化赚赚页面逻辑
        LiveEventBus.get("INIT_CFG_CHANGED_data", HomeInitCfgResp::class.java)
                .observe(
                        this, object : Observer<HomeInitCfgResp> {
                    override fun onChanged(resp: HomeInitCfgResp) {
                        // A config whose float_index has show 1 wins and returns early. With
                        // float_index null or show 0, float_button is checked instead. For
                        // example, float_index show 0 with float_button show 1 shows the Bxm ad.
                        if (resp.float_index != null) {
                            val show = resp.float_index.zhuanzhuan.show
                            if (show == 1) {
                                showSelfTaskButton(
                                        show,
                                        resp.float_index.zhuanzhuan.img,
                                        resp.float_index.zhuanzhuan.url
                                )
                                return
                            }
                        }

                        // 变现猫悬浮广告
                        if (resp.float_button != null) {
                            val show = resp.float_button.task.show
                            // A show other than 1 does nothing here, so whatever button is already
                            // displayed stays.
                            if (show == 1) {
                                showBxmFloatAd(
                                        show,
                                        resp.float_button.task.ssp,
                                        resp.float_button.task.spot_id
                                )
                            }
                        }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
