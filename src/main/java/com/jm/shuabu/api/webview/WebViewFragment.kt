package com.jm.shuabu.api.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.router.RouterDispatcher
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.R
import com.shuabu.ui.BaseFragment
import com.shuabu.ui.BaseViewModel

/**
 * Shows the page at the "web_url" argument; "show_title" = "0" hides the title bar. The page's
 * shuabu:// links go to the router, its /h5/ links to the web router.
 */
@Route(path = "/base/fragment/webview")
open class WebViewFragment : BaseFragment<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_webview

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        val title = requireView().findViewById<TextView>(R.id.web_title)
        // Any other value, or no arguments at all, leaves the title bar shown.
        if (arguments?.getString("show_title") == "0") title.visibility = View.GONE
        val web = requireView().findViewById<WebView>(R.id.web_view)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load every other scheme itself.
                if (!url.startsWith("shuabu://")) return false
                if (Uri.parse(url).path.orEmpty().startsWith("/h5/")) {
                    RouterDispatcher.instance.postWebUrl(url)
                } else {
                    RouterDispatcher.instance.navigateRaw(url)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // The title bar follows the title of each page that finishes loading.
                title.text = view.title
            }
        }
        web.loadUrl(arguments?.getString("web_url").orEmpty())
        // Both observers use the fragment itself as lifecycle owner, so they stop when it is
        // destroyed.
        LiveEventBus.get("web_show_dialog", String::class.java).observe(this) { openRewardPage() }
        LiveEventBus.get("web_function", String::class.java).observe(this) {
            // The posted string is a function name called with no arguments; for example, a post
            // of "onClose" runs onClose() in the page.
            web.evaluateJavascript("javascript:$it()", null)
        }
    }

    /** The page asked for its reward dialog. */
    open fun openRewardPage() {}
}
