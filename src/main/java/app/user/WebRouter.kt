/*
 * Dispatches router strings posted from web pages. Ad requests, reward and ad dialogs, and the
 * clock dialog are handled by path, and any other path goes to RouterDispatcher. For an ad
 * request, it saves the page's callback and ad scene, so the matching video-finish event can call
 * the page back.
 */
package app.user

import app.adv.AdvApi
import app.router.RouterDispatcher
import app.router.toUri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.tool.LogUtil

/** 保存回调方法 */
fun saveCallback(callback: String?) {
    AdvCacheStore.put(AdvApi.h5Callback, callback)
}

/**
 * Both observers use observeForever and are never removed, so calling this more than once would
 * handle every event more than once.
 */
fun observeWebRouter() {
    // The page's saved callback runs once, when the video of the ad it asked for is finished.
    LiveEventBus.get("video_adv_finish", String::class.java).observeForever {
        if (it != AdvCacheStore.get("h5_adv_scene")) return@observeForever
        AdvCacheStore.put("h5_adv_scene", null)
        // A page that asked with no callback gets no call.
        AdvApi.postWebFunction(AdvCacheStore.get(AdvApi.h5Callback) as String? ?: return@observeForever)
    }
    LiveEventBus.get("handle_web_router", String::class.java).observeForever {
        val uri = it.toUri()
        LogUtil.info("router", "web router uri:$it")
        when (uri.path) {
            "/h5/jump_adv" -> {
                // 跳转广告页面
                val adScene = uri.getQueryParameter("ad_scene") ?: return@observeForever
                val callback = uri.getQueryParameter("callback")
                saveCallback(callback)
                AdvCacheStore.put("h5_adv_scene", adScene)
                AdvApi.loadAd(adScene, sourceType = AdvApi.sourceH5)
            }
            "/h5/pop_reward_dialog" -> {
                val event = "web_show_dialog"
                LiveEventBus.get<String>(event).post(it)
            }
            "/h5/pop_adv_dialog" -> {
                val event = "h5_adv_dialog"
                LiveEventBus.get<String>(event).post(it)
            }
            "/h5/jump/clock" -> {
                val onClose = uri.getQueryParameter("onClose") //点击关闭按钮的事件方法
                val from = uri.getQueryParameter("from")
                AdvCacheStore.put("h5_clock_close_function", onClose)
                AdvCacheStore.put("cache_h5_clock_from", from)
                LiveEventBus.get<String?>("show_clock_dialog_for_h5").post(onClose)
            }

            else -> {
                RouterDispatcher.instance.navigateRaw(it)
            }
        }
    }
}
