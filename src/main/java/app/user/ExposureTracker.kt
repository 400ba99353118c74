/*
 * Each helper builds a property map keyed page_title plus page_name or element_name (and extra for
 * clicks and exposures) and passes it to track. track logs the event and then forwards it to
 * Analytics.
 */
package app.user

import app.lib.sdk.Analytics
import com.shuabu.tool.LogUtil

/**
 * Page views, clicks and exposures: each goes to the analytics SDK and to the log.
 */
object ExposureTracker {

    @JvmStatic
    fun track(event: String, props: Map<String, Any?>) {
        LogUtil.d("track", "$event $props")
        Analytics.get().track(event, props)
    }

    @JvmStatic
    fun trackPageView(page: String, name: String?) =
        track("page_view", mapOf("page_title" to page, "page_name" to name))

    /**
     * JvmOverloads gives Java callers a two-argument form with extra set to null.
     */
    @JvmStatic
    @JvmOverloads
    fun trackClick(page: String, name: String?, extra: String? = null) =
        track("element_click", mapOf("page_title" to page, "element_name" to name, "extra" to extra))

    @JvmStatic
    @JvmOverloads
    fun trackExposure(page: String, name: String?, extra: String? = null) =
        track("element_exposure", mapOf("page_title" to page, "element_name" to name, "extra" to extra))

    @JvmStatic
    fun endExpose(page: String, name: String?) =
        track("element_exposure_end", mapOf("page_title" to page, "element_name" to name))

    /**
     * Only logs; nothing goes to analytics.
     */
    @JvmStatic
    fun log(tag: String, msg: String?) = LogUtil.i(tag, msg)
}
