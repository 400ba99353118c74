package com.common.biz.viewmodel

import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.jm.shuabu.home.entity.HomeActEntity
import com.jm.shuabu.home.entity.HomeActResponse
import com.shuabu.network.http.Response

/** The home's activity entries, from the home config. */
class HomeActViewModel {

    fun fetchActs(block: (ArrayList<HomeActEntity>?) -> Unit) {
        HttpClient.get(ApiUrls.getHomeCfgUrl(), object : ResponseCallback<HomeActResponse>() {
            override fun onSuccess(response: Response<HomeActResponse>) = block(response.data?.activity)
        })
    }
}
