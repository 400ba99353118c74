package com.jm.shuabu.mine.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.shuabu.entity.UserDomain
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.ui.BaseViewModel

class MineViewModel(app: Application) : BaseViewModel(app) {

    private val userData = MutableLiveData<UserDomain?>()

    fun getUserData(): LiveData<UserDomain?> = userData

    /** Fetches the user centre and stores the user; a failure emits null, which resets the page. */
    fun loadData() {
        HttpClient.get(ApiUrls.getUserCenterIndexUrl(), object : ResponseCallback<UserDomain>(this) {
            override fun onSuccess(response: Response<UserDomain>) {
                response.data?.let { UserManager.user = it }
                userData.value = response.data
            }

            override fun onFailure(exception: ServerException) {
                userData.value = null
            }
        })
    }
}
