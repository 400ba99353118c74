/*
 * Turns path strings into ARouter postcards and navigates with them. All navigating methods except
 * navigateByArouter go through buildPostcard. buildPostcard sends web links to the webview route,
 * prefixes bare paths with the app scheme, copies query parameters into string extras and
 * redirects to login when a route asks for it. openSchema fires a plain VIEW intent instead, and
 * postWebUrl only posts the url on an event bus.
 */
package app.router

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.boot.AppInit
import com.shuabu.tool.LogUtil
import com.shuabu.tool.SimplePref
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import app.core.log.ErrorReporter

class RouterDispatcher private constructor() {

    companion object {
        /**
         * Holder creates the dispatcher on first access.
         */
        @JvmStatic
        val instance: RouterDispatcher by lazy { Holder.dispatcher }
    }

    private object Holder {
        val dispatcher = RouterDispatcher()
    }


    fun getMainPath(): String {
        return "shuabu://page/app/activity/main"
    }

    fun getLoginPath(): String {
        return "shuabu://page/account/activity/login"
    }

    /** 根据路径导航到页面 */
    fun navigate(path: String, greenChannel: Boolean): Any? {
        val postcard = buildPostcard(path)
        if (greenChannel) {
            // greenChannel makes ARouter skip its interceptors for this navigation.
            postcard.greenChannel()
        }
        return postcard.navigation()
    }

    fun fetchFragment(path: String): Fragment? {
        val navigation = buildPostcard(path).navigation()
        // Non-Fragment results, such as an activity route, give null.
        return if (navigation is Fragment) navigation else null
    }

    fun navigateToLogin() {
        navigateRaw(getLoginPath())
    }

    fun openSchema(schema: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(schema)
        // Android requires this flag when startActivity runs from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        AppInit.context.startActivity(intent)
    }

    fun getPostcard(path: String): Postcard {
        return buildPostcard(path)
    }

    fun postWebUrl(url: String) {
        LiveEventBus.get<String>("handle_web_router").post(url)
    }

    fun navigateRaw(path: String): Any? {
        return buildPostcard(path).navigation()
    }

    fun navigateByArouter(path: String): Any? {
        // Bypasses buildPostcard, so there is no scheme prefix, no extras, no login check and no
        // logging.
        return ARouter.getInstance().build(path).navigation()
    }

    fun buildPostcard(path: String): Postcard {
        try {
            val uri: Uri
            // A link anywhere in the path sends the whole path to the webview route as web_url.
            if (path.contains("http://") || path.contains("https://")) {
                uri = "shuabu://page/base/activity/webview".toUri()
                    .addParam("web_url", path)
            } else {
                if (path.contains("shuabu://page")) {
                    uri = path.toUri()
                } else {
                    uri = ("shuabu://page" + path).toUri()
                }
            }
            var postcard = ARouter.getInstance().build(uri)
            val pattern = "shuabu://page/base/activity/webview"
            // Webview routes take their extras from the raw path's query, e.g. ?id=5 gives extra
            // id="5".
            if (postcard.uri.toString().contains(pattern)) {
                val h5Uri = path.toUri()
                for (queryParameterName in h5Uri.queryParameterNames) {
                    postcard.withString(queryParameterName, h5Uri.getQueryParameter(queryParameterName))
                }
            }else {
                for (queryParameterName in postcard.uri.queryParameterNames) {
                    postcard.withString(queryParameterName, postcard.uri.getQueryParameter(queryParameterName))
                }
            }
            // A missing user_is_login counts as logged out. The login postcard then replaces the
            // original, dropping the extras copied above, and carries the requested URI as
            // successTo.
            if (uri.getQueryParameter("need_login") == "1" && !SimplePref(
                    AppInit.context,
                    "shuabu_user_info"
                ).getBoolean("user_is_login", false)
            ) {
                val loginUri = "shuabu://page/account/activity/login".toUri()
                postcard = ARouter.getInstance().build(loginUri)
                if (!TextUtils.isEmpty(uri.getQueryParameter("jump_login_extra"))) {
                    postcard.withString(
                        "jump_login_extra",
                        uri.getQueryParameter("jump_login_extra")
                    )
                }
                postcard.withString("successTo", uri.toString())
            }
            ErrorReporter.log("router", "jump uri:${postcard.uri}")
            return postcard
        } catch (e: Exception) {
            LogUtil.log("RouterDispatcher", "跳转发生异常:${e.message}")
            // Exceptions yield an empty Postcard, so callers still get a non-null value.
            return Postcard()
        }
    }
}
