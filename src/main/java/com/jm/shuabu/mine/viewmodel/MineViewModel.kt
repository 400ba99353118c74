package com.jm.shuabu.mine.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.user.UserManager
import com.shuabu.entity.UserDomain
import com.shuabu.ui.BaseViewModel

class MineViewModel(app: Application) : BaseViewModel(app) {

    private val userData = MutableLiveData<UserDomain?>()

    fun getUserData(): LiveData<UserDomain?> = userData

    /** Fetches the user centre and stores the user; a failure emits null, which resets the page. */
    fun loadData() {
        UserManager.fetchUserInfo(this) { userData.value = it }
    }
}
