package com.jm.shuabu.app

import android.os.Looper
import app.net.api.HttpClient
import app.user.UserManager
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.shuabu.tool.SimplePref
import com.shuabu.ui.BaseApp
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.net.ServerSocket

/**
 * The app's start (BaseApp hands it to MainApp and the other module apps) against the backend
 * stand-in (its http hosts), on an empty event bus and with UserManager's prefs of this app: the
 * bus, its observers and UserManager would otherwise outlive each test's app in Robolectric's
 * shared sandbox.
 */
class TestApp : BaseApp() {
    override fun onCreate() {
        BackendServer.start()
        BackendServer.reset()
        SimplePref(this, "develop_info").putInt("HTTP_HOST_TYPE", 0)
        LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .let { (it.get(LiveEventBusCore.get()) as MutableMap<*, *>).clear() }
        val prefs = UserManager::class.java.getDeclaredField("simplePref\$delegate").apply { isAccessible = true }.get(null)
        prefs.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(prefs, SimplePref(this, "shuabu_user_info"))
        super.onCreate()
    }
}

/** Runs block with the network gone: no open connection, and nothing listens where requests go. */
fun offline(block: () -> Unit) {
    (HttpClient::class.java.getDeclaredField("client").apply { isAccessible = true }.get(HttpClient) as OkHttpClient).connectionPool.evictAll()
    val port = System.getProperty("http.proxyPort")
    System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
    try {
        block()
    } finally {
        System.setProperty("http.proxyPort", port)
    }
}

/** Runs the main loop until done() holds; background replies land there. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
