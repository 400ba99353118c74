package lib.common.net.api.call

import okhttp3.Call

/**
 * A request in flight; cancel() drops it and its callback.
 */
class ApiCall(private val call: Call) {
    fun cancel() = call.cancel()
}
