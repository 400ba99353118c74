package com.shuabu.tool

import lib.common.net.api.call.ApiCall

/**
 * Keeps the statistics requests it is handed; clear() cancels the ones still in flight.
 */
class StatisticsTracker {
    private val calls = ArrayList<ApiCall>()

    @Synchronized
    fun add(call: ApiCall?) {
        if (call != null) calls.add(call)
    }

    @Synchronized
    fun clear() {
        calls.forEach { it.cancel() }
        calls.clear()
    }
}
