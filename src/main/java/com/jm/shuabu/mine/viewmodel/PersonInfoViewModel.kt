package com.jm.shuabu.mine.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.user.UserManager
import com.shuabu.entity.UserDomain
import com.shuabu.ui.BaseViewModel

class PersonInfoViewModel(app: Application) : BaseViewModel(app) {

    /** The server's user; null when it has none or the request fails. */
    val userData = MutableLiveData<UserDomain>()

    fun loadData() {
        showLoading()
        UserManager.fetchUserInfo(this) {
            if (it != null) showContent() else showError()
            userData.value = it
        }
    }
}
