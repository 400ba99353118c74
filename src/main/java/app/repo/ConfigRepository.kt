/*
 * Sends GET requests for the home init config and the guest login endpoint, each with an empty
 * ordered parameter map, and passes the typed response to the caller's callback.
 */
package app.repo

import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.shuabu.entity.GuestModeResp
import com.shuabu.entity.HomeInitCfgResp

object ConfigRepository {

    fun fetchHomeInitCfg(callback: ResponseCallback<HomeInitCfgResp>) {
        val params = LinkedHashMap<String, String>()
        HttpClient.get(ApiUrls.getHomeInitCfgUrl(), params, callback)
    }

    fun fetchGuestMode(callback: ResponseCallback<GuestModeResp>) {
        val params = LinkedHashMap<String, String>()
        HttpClient.get(ApiUrls.getGuestLoginUrl(), params, callback)
    }
}
