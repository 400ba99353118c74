package com.jm.shuabu.home

import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.app.idleUntil
import com.shuabu.network.http.Response
import com.shuabu.tool.PrefsManager

/** Signs a guest in with the backend stand-in that TestApp started. */
fun signIn() {
    val token = ask<Any>(ApiUrls.guestLoginUrl).let { (it as Map<*, *>)["content"] as Map<*, *> }["access_token"]
    PrefsManager.get(AppInit.context).put("HTTP_ACCESS_TOKEN", token)
    UserManager.simplePref.put("user_is_login", true)
}

/** One reply's data from the backend stand-in. */
inline fun <reified T> ask(url: String, vararg params: Pair<String, String>): T {
    var data: Any? = null
    HttpClient.post(url, mapOf(*params), object : ResponseCallback<T>() {
        override fun onSuccess(response: Response<T>) { data = response.data }
    })
    idleUntil { data != null }
    return data as T
}

/** Everything posted to the bus under key from now on. */
fun posts(key: String): MutableList<Any?> = mutableListOf<Any?>().also { list ->
    LiveEventBus.get<Any?>(key).observeForever { list.add(it) }
}
