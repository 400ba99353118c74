/*
 * login posts the auth code and type as a form. On success the user flags and tokens go to prefs
 * and the result LiveData gets (true, ""). Every failure path ends in onFailure with (false,
 * message).
 */
package com.jm.account

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.shuabu.entity.LoginUser
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.PrefsManager
import com.shuabu.ui.BaseViewModel

/** Trades a WeChat auth code for the user and tokens, and stores them as the logged-in user. */
class LoginViewModel(app: Application) : BaseViewModel(app) {

    private val result = MutableLiveData<Pair<Boolean, String>>()

    /** true and "" once stored; false and the server's message when the login fails. */
    fun loginResult(): LiveData<Pair<Boolean, String>> = result

    fun login(code: String, type: String) {
        val params = mapOf("code" to code, "type" to type)
        // The callback is tied to this view model, so a reply that arrives after it is cleared is
        // dropped.
        HttpClient.post(ApiUrls.getExtConnectCallbackUrl(), params, object : ResponseCallback<LoginUser>(this) {
            override fun onSuccess(response: Response<LoginUser>) {
                // A reply without data is turned into a failure that carries the reply's code.
                val user = response.data ?: return onFailure(ServerException(response.code, "no user"))
                val pref = UserManager.simplePref
                pref.put("user_is_login", true)
                pref.put("user_is_guest_login", false)
                pref.put("user_id", user.uid)
                pref.put("user_nickname", user.nickname)
                PrefsManager.get(AppInit.context).put("HTTP_REFRESH_TOKEN", user.refresh_token)
                // HttpClient reads this token on each request, so requests from here on carry it.
                PrefsManager.get(AppInit.context).put("HTTP_ACCESS_TOKEN", user.access_token)
                // Set last, so observers see the stored login; setValue is allowed because
                // HttpClient delivers on the main thread.
                result.value = Pair(true, "")
            }

            override fun onFailure(exception: ServerException) {
                // Also reached through onError for network, parse and non-zero code errors; a null
                // message becomes an empty string.
                result.value = Pair(false, exception.exceptionMsg ?: "")
            }
        })
    }
}
