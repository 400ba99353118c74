package com.shuabu.ui

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.MutableLiveData

/**
 * A view model whose page state (loading, content, error, network error) a page follows through
 * setStatusLayout. The page that creates it observes its lifecycle, hands it its context and
 * calls onInit once.
 */
open class BaseViewModel(app: Application) : AndroidViewModel(app), DefaultLifecycleObserver {

    /** The page's activity, so dialogs can be shown from here. */
    var mContext: Context? = null

    /** Runs once when the page has created this view model; loads the data by default. */
    open fun onInit() = initData()

    open fun initData() {}

    /** Loads again after an error; the error layout's tap calls it. */
    open fun onReload() = initData()

    val status = MutableLiveData<Int>()

    var isCleared = false
        private set

    fun showLoading() = setStatus(STATUS_LOADING)

    fun showContent() = setStatus(STATUS_CONTENT)

    fun showError() = setStatus(STATUS_ERROR)

    fun showNetworkError() = setStatus(STATUS_NETWORK_ERROR)

    private fun setStatus(value: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) status.value = value else status.postValue(value)
    }

    override fun onCleared() {
        isCleared = true
        mContext = null
        super.onCleared()
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_ERROR = 2
        const val STATUS_NETWORK_ERROR = 3
    }
}
