package com.jm.shuabu.home

import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.app.idleUntil
import com.shuabu.network.http.Response

/** Signs in through the app's login, as the mine tests do. */
fun signIn() = com.jm.shuabu.mine.ui.signIn()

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
