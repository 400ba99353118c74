package com.common.biz.viewmodel

import androidx.lifecycle.LifecycleOwner
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.jm.shuabu.home.entity.HomeActEntity
import com.jm.shuabu.home.entity.HomeActResponse
import com.shuabu.network.http.Response

/** The home's activity entries, from the home config. */
class HomeActViewModel {

    /** The reply is dropped once owner (the view showing the entries) is destroyed. */
    fun fetchActs(owner: LifecycleOwner, block: (ArrayList<HomeActEntity>?) -> Unit) {
        HttpClient.get(ApiUrls.getHomeCfgUrl(), object : ResponseCallback<HomeActResponse>(owner) {
            override fun onSuccess(response: Response<HomeActResponse>) = block(response.data?.activity)
        })
    }
}
