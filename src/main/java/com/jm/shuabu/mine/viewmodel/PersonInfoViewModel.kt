package com.jm.shuabu.mine.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.shuabu.entity.UserDomain
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.ui.BaseViewModel

class PersonInfoViewModel(app: Application) : BaseViewModel(app) {

    /** The server's user; null when it has none or the request fails. */
    val userData = MutableLiveData<UserDomain>()

    fun loadData() {
        showLoading()
        HttpClient.get(ApiUrls.getUserCenterIndexUrl(), object : ResponseCallback<UserDomain>(this) {
            override fun onSuccess(response: Response<UserDomain>) {
                showContent()
                response.data?.let { UserManager.user = it }
                userData.value = response.data
            }

            override fun onFailure(exception: ServerException) {
                showError()
                userData.value = null
            }
        })
    }
}
