// Stand-in for the multi-status layout library: a ConstraintLayout that shows its content, or a
// loading, error or network-error text in place of it; a tap on an error text retries.
package com.wall_e.multiStatusLayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

open class MultiStatusConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val statusView = TextView(context).apply {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        setTextColor(Color.DKGRAY)
    }

    var status = STATUS_CONTENT
        private set

    private var retry: (() -> Unit)? = null

    /** A tap on the error or network-error text calls this. */
    fun setOnRetryListener(listener: () -> Unit) {
        retry = listener
        statusView.setOnClickListener { if (status >= STATUS_ERROR) retry?.invoke() }
    }

    fun showContent() = show(STATUS_CONTENT, null)

    fun showLoading() = show(STATUS_LOADING, "加载中…")

    fun showError() = show(STATUS_ERROR, "加载失败")

    fun showNetworkError() = show(STATUS_NETWORK_ERROR, "网络连接失败")

    private fun show(newStatus: Int, text: String?) {
        status = newStatus
        if (text == null) {
            removeView(statusView)
            return
        }
        statusView.text = text
        if (statusView.parent == null) addView(statusView, LayoutParams(0, 0).apply {
            topToTop = LayoutParams.PARENT_ID; bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID; endToEnd = LayoutParams.PARENT_ID
        })
        statusView.bringToFront()
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_ERROR = 2
        const val STATUS_NETWORK_ERROR = 3
    }
}
