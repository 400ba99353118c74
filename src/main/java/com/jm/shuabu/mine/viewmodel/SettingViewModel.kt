/*
 * Sends the logout request and clears local login state only in onSuccess.
 */
package com.jm.shuabu.mine.viewmodel

import android.app.Application
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuabu.entity.LoginResult
import com.shuabu.network.http.Response
import com.shuabu.tool.PrefsManager
import com.shuabu.ui.BaseViewModel

class SettingViewModel(app: Application) : BaseViewModel(app) {

    /** Logs out on the server, then drops the stored login, token and user and posts "login" false. */
    fun logout() {
        // If the request fails, the stored login and token are kept, so the user stays logged in
        // on this device.
        HttpClient.post(ApiUrls.getLogoutUrl(), null, object : ResponseCallback<Any>(this) {
            override fun onSuccess(response: Response<Any>) {
                UserManager.simplePref.put("user_is_login", false)
                UserManager.simplePref.remove("user_is_guest_login")
                PrefsManager.get(AppInit.context).remove("HTTP_ACCESS_TOKEN")
                UserManager.clearUser()
                // Observers of "login", such as the home tab, reload their data when this post
                // arrives.
                LiveEventBus.get<LoginResult>("login").post(LoginResult(false, ""))
            }
        })
    }
}
