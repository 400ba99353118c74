/*
 * Links a BaseViewModel to its page: attach sets it up, follow maps its status codes onto a
 * multi-status layout.
 */
package com.shuabu.ui

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout

internal object StatusFollower {
    /** Ties a new view model to its page: lifecycle, context, then onInit. */
    @JvmStatic
    fun attach(owner: LifecycleOwner, context: Context, viewModel: BaseViewModel?) {
        // A page without a view model skips all of it, onInit included.
        if (viewModel == null) return
        viewModel.mContext = context
        owner.lifecycle.addObserver(viewModel)
        viewModel.onInit()
    }

    @JvmStatic
    fun follow(owner: LifecycleOwner, viewModel: BaseViewModel?, layout: MultiStatusConstraintLayout?) {
        if (viewModel == null || layout == null) return
        layout.setOnRetryListener { viewModel.onReload() }
        viewModel.status.observe(owner) {
            // Codes other than the three listed, such as STATUS_CONTENT 0, show the content.
            when (it) {
                BaseViewModel.STATUS_LOADING -> layout.showLoading()
                BaseViewModel.STATUS_ERROR -> layout.showError()
                BaseViewModel.STATUS_NETWORK_ERROR -> layout.showNetworkError()
                else -> layout.showContent()
            }
        }
    }
}
