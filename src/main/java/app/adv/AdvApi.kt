/*
 * Fetches ads from the server for a named scene, caches the results in a preference store, and
 * opens the matching ad page for the returned ad_type. loadAd is the main path: it may answer from
 * the cache, otherwise it posts the request, enriches the response, stores it, navigates for video
 * requests and then runs the callback. startCleanAdvTask starts a coroutine loop that calls
 * cleanExpiredAdCache to drop entries older than ad_id_min_time seconds. Self-run ads (types 2 and
 * 4) go to AdvCacheStore, which getJalveNorData reads. claimCoinReward and postWebFunction report
 * results on LiveEventBus channels.
 */
package app.adv

import android.text.TextUtils
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.router.RouterDispatcher
import app.router.addParam
import app.ui.ext.showDebugToast
import app.ui.ext.showShortToast
import app.user.AdvCacheStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.api.entity.AdInfo
import com.jm.shuabu.home.entity.AdInfo as CsjAdInfo
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.SimplePref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdvApi {
    val coinRewardDialog = "coin_reward_dialog"
    val dotCoinRewardDialog = "dot_coin_reward_dialog"
    val stepRewardDialog = "step_reward_dialog"
    val h5Callback = "h5_callback"
    val sourceH5 = "source_h5"
    val clockDialog = "clock_dialog"
    val clockFinish = "clock_finish"
    val offlineReward = "offline_reward"
    val adScene = "ad_scene"
    val adType = "ad_type"
    val randomReward = "random_reward"
    /**
     * These codes pick the cache-key prefix in loadAd: 1 gives "i_", 2 gives "v_", and any other
     * value leaves the scene unprefixed.
     */
    val typeImage = 1
    val typeVideo = 2

    /**
     * Built from AdvSpProvider on first use. Every cache read, write and removal in this object
     * goes through this one instance.
     */
    val advSp by lazy(AdvSpProvider)

    /**
     * Returns the entry after currentOrder in the configured ad_order. For ad_order [3, 1, 2],
     * current 1 gives 2 and current 2 gives 99. 99 is also returned when currentOrder is absent or
     * the config is missing. With duplicates, indexOf uses the first match.
     */
    fun nextAdOrder(currentOrder: Int): Int {
        val homeInitCfg = AppInit.getHomeInitCfg()
        val orderList = homeInitCfg?.ad_order ?: emptyList()
        if (orderList.contains(currentOrder)) {
            val index = orderList.indexOf(currentOrder)
            return if (index + 1 < orderList.size) {
                orderList[index + 1]
            } else {
                99
            }
        }
        return 99
    }

    fun getJalveNorData(): JalveNorData? {
        val key = JalveNorData::class.java.simpleName
        return AdvCacheStore.get(key)?.let { it as JalveNorData }
    }

    fun getAdSp(): SimplePref {
        return advSp
    }

    fun startCleanAdvTask() {
        if (!AppInit.shouldRequestAdId()) {
            LogUtil.log("adv", "广告缓存功能未启动!")
            return
        }
        // The loop starts only when ad_id_time is positive.
        if ((AppInit.cachedHomeInitCfg?.ad_id_time!!) > 0) {
            GlobalScope.launch {
                // The loop never ends. The interval in seconds is read again on each pass, so a
                // changed ad_id_time applies from the next wait. The first clean runs after one
                // full interval, not at start.
                while (true) {
                    val cleanTime = AppInit.cachedHomeInitCfg?.ad_id_time!!
                    delay(cleanTime.toLong() * 1000)
                    cleanExpiredAdCache()
                }
            }
        }
    }

    fun getCachedAd(scene: String): AdInfo? {
        val cached = getAdSp().get(scene, "")
        LogUtil.log("adv","缓存广告数据:$cached")
        if (cached != null) {
            return JsonUtil.fromJson(cached, AdInfo::class.java)
        }
        return null
    }

    fun cacheJalveNor(adInfo: AdInfo) {
        val key = JalveNorData::class.java.simpleName
        // ad_info is a JSON string parsed into JalveNorData. It is stored under the class's simple
        // name, which getJalveNorData reads back.
        AdvCacheStore.put(key, JsonUtil.fromJson(adInfo.ad_info, JalveNorData::class.java))
    }


    /**
     * Types 0 and 3 pass video_id as positionId to their reward pages. Type 2 opens the self-run
     * page without it. Any other type, such as -1 or 4, does nothing.
     */
    fun jumpToAd(adInfo: AdInfo) {
        when (adInfo.ad_type) {
            0 -> {
                RouterDispatcher.instance.getPostcard("/adver/reward/adver")
                        .withString("positionId", adInfo.video_id)
                        .withString(adScene, adInfo.ad_scene)
                        .withInt(adType, adInfo.ad_type)
                        .withString("source_type", adInfo.source_type)
                        .navigation()
            }
            2 -> {
                //自营广告
                RouterDispatcher.instance.getPostcard("/jalvenor/adv")
                        .withString("source_type", adInfo.source_type)
                        .withString(adScene, adInfo.ad_scene)
                        .withInt(adType, adInfo.ad_type)
                        .navigation()
            }
            3 -> {
                //gdt视频广告
                RouterDispatcher.instance.getPostcard("/adver/gdt_reward/adver")
                        .withString("positionId", adInfo.video_id)
                        .withString(adScene, adInfo.ad_scene)
                        .withInt(adType, adInfo.ad_type)
                        .withString("source_type", adInfo.source_type)
                        .navigation()
            }
        }
    }

    fun saveAdCache(adInfo: AdInfo, sceneKey: String) {
        // The stamp is in seconds because cleanExpiredAdCache compares it with ad_id_min_time.
        adInfo.time = System.currentTimeMillis() / 1000
        getAdSp().put(sceneKey, JsonUtil.toJson(adInfo))
    }

    /**
     * 清理过期的广告缓存
     */
    fun cleanExpiredAdCache() {
        LogUtil.log("adv", "start clean adv task")
        val homeInitCfg = AppInit.getHomeInitCfg()
        val adInfoCleanList = arrayListOf<String>()
        // Without a home config, nothing is removed.
        homeInitCfg?.also {
            getAdSp().getAll()?.forEach { (key, value) ->
                val adInfo = JsonUtil.fromJson(value as String, AdInfo::class.java)
                adInfo?.also {
                    // Example: saved at 1000 and now 1700, with ad_id_min_time 600, gives an age
                    // of 700 > 600, so the entry is removed. An age of exactly 600 is kept.
                    if ((System.currentTimeMillis() / 1000) - it.time > homeInitCfg.ad_id_min_time) {
                        adInfoCleanList.add(key)
                    } else {
                        LogUtil.log("adv", "${it.ad_scene} 清理时间未到")
                    }
                }
            }
            // Keys are removed only after the whole scan is done.
            adInfoCleanList.forEach {
                LogUtil.log("adv", "remove adv cache:$it")
                getAdSp().remove(it)
            }
        }
    }

    fun loadAd(scene: String = "", adTypeCode: Int = typeVideo, adTypeName: String = "", sourceType: String = "", callback: ((AdInfo) -> Unit)? = null) {
        // In alpha builds nothing is requested and the callback never runs.
        if (AppInit.isAlpha) {
            return
        }
        // Example: scene "sign" becomes "i_sign" for images and "v_sign" for videos. The prefixed
        // key is used both as the cache key and as the ad_scene request parameter.
        var sceneKey = scene
        if (adTypeCode == typeImage) {
            sceneKey = "i_$scene"
        } else if (adTypeCode == typeVideo) {
            sceneKey = "v_$scene"
        }
        // A cache hit only invokes the callback and never navigates, so a video request, which
        // opens its page, always asks the server.
        if (adTypeCode != typeVideo && AppInit.shouldRequestAdId()) {
            val cachedAd = getCachedAd(sceneKey)
            cachedAd?.also {
                LogUtil.log("adv", "$sceneKey 有缓存广告")
                callback?.invoke(it)
                return
            }
        }
        LogUtil.log("adv", "$sceneKey 没有缓存广告")
        val params = hashMapOf<String, String>()
        if (!TextUtils.isEmpty(sceneKey)) {
            params["ad_scene"] = sceneKey
        }
        if (adTypeName.isNotEmpty()) {
            params["ad_type"] = adTypeName
        }
        HttpClient.post(ApiUrls.getNewAdUrl(), params, object : ResponseCallback<AdInfo>() {
            override fun onSuccess(response: Response<AdInfo>) {
                LogUtil.log("adv", "$sceneKey 请求广告成功!")
                response.data?.also {
                    // ad_type -1 means the server had no ad. Only a debug toast is shown, and
                    // processing goes on, including the callback.
                    if (it.ad_type == -1) {
                        if (adTypeCode == typeVideo) {
                            showDebugToast("$sceneKey ad_type:$adTypeName 无视频广告!")
                        } else {
                            showDebugToast("$sceneKey ad_type:$adTypeName 无图文广告!")
                        }
                    }
                    // Self-run types are kept in AdvCacheStore and are left out of the preference
                    // cache by the check below.
                    if (it.ad_type == 2 || it.ad_type == 4) {
                        cacheJalveNor(it)
                    }
                    // For types 0 and 3, the nested ad_info JSON supplies the position ids that
                    // jumpToAd sends as positionId.
                    if (it.ad_type == 0 || it.ad_type == 3) {
                        if (!TextUtils.isEmpty(response.data?.ad_info)) {
                            val csjAdInfo = JsonUtil.fromJson(response.data?.ad_info, CsjAdInfo::class.java)
                            csjAdInfo?.apply {
                                it.video_id = this.video_position_id
                                it.pic_id = this.img_position_id
                            }
                        }
                    }
                    it.source_type = sourceType
                    // The unprefixed scene is stored on the ad, while the cache entry uses the
                    // prefixed sceneKey.
                    it.ad_scene = scene
                    if (AppInit.shouldRequestAdId() && it.ad_type != 2 && it.ad_type != 4) {
                        saveAdCache(it, sceneKey)
                    }
                    // Only video requests open a page here. Image callers act through the
                    // callback.
                    if (adTypeCode == typeVideo) {
                        // In debug mode, a missing self-run video ("2") opens the fallback page
                        // instead of jumpToAd, which would do nothing for type -1.
                        if (it.ad_type == -1 && adTypeName == "2" && AppInit.isDebugOpen) {
                            showDebugToast("没有自营视频激励广告，在Debug模式下直接跳转到兜底广告!")
                            RouterDispatcher.instance.navigateRaw("/shuabao/adv".addParam("source_type", sourceType))
                        } else {
                            jumpToAd(it)
                        }
                    }
                    // The callback runs after any navigation, and only when data is present. On
                    // error it is never called.
                    callback?.invoke(it)
                }
            }

            // A failure only logs and shows a debug toast.
            override fun onError(exception: ServerException) {
                LogUtil.log("adv", "$sceneKey 请求广告失败!")
                showDebugToast("$sceneKey 请求广告失败!")
            }

        })
    }

    /**
     * On success, home screens listening on "refresh_home_money" are told to reload the balance.
     * On failure only a toast is shown.
     */
    fun claimCoinReward(expectGold: String, taskType: String) {
        val params = hashMapOf<String, String>()
        params["expect_gold"] = expectGold
        params["task_type"] = taskType
        HttpClient.post(ApiUrls.getTaskAdAwardsUrl(), params, object : ResponseCallback<Any>() {
            override fun onSuccess(response: Response<Any>) {
                showShortToast("领取金币成功")
                LiveEventBus.get<Boolean>("refresh_home_money").post(true)
            }

            override fun onError(exception: ServerException) {
                showShortToast("领取金币失败")
            }

        })
    }

    /**
     * Observers of "web_function" receive the JavaScript function name to run.
     */
    fun postWebFunction(jsFunction: String) {
        LiveEventBus.get<String>("web_function").post(jsFunction)
    }

}
