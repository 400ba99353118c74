/*
 * A view model for MainFragment whose initData does no work.
 */
package com.jm.shuabu.app

import android.app.Application
import com.shuabu.ui.BaseViewModel

/**
 * 主Fragment的ViewModel
 */
class MainViewModel(app: Application) : BaseViewModel(app) {

    override fun initData() {}
}
