/*
 * Builds a horizontal row of activity entries from a list that HomeActViewModel fetches when the
 * view is attached. Each entry gets an equal share of the width, its icon and name, an optional
 * rotation animation and an exposure record. A click opens the entry's url for a logged-in user,
 * or the login path otherwise. In alpha mode the view is hidden, its lifecycle is never started
 * and nothing is loaded.
 */
package com.jm.shuabu.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.boot.AppInit
import app.router.RouterDispatcher
import app.ui.ext.load
import app.ui.ext.makeGone
import app.ui.ext.click
import app.user.ExposureTracker
import app.user.UserManager
import com.common.biz.viewmodel.HomeActViewModel

class HomeActView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    LifecycleOwner {

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    var homeActViewModel: HomeActViewModel? = null

    init {
        // Fills the parent's width and wraps its height so that the weighted children can split
        // the full row.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        homeActViewModel = HomeActViewModel()
    }

    fun startRotateAnimation(view: View) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.rotate)
        view.startAnimation(animation)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }


    /**
     * In alpha mode the registry is never moved to ON_START, so the view stays hidden and loadActs
     * is not called.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(!AppInit.isAlpha){
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            loadActs()
        } else {
            makeGone()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    fun loadActs() {
        // The view itself is passed as the lifecycle owner. A null list leaves the current
        // children in place, while a non-null list replaces them, so an empty list clears the row.
        homeActViewModel?.fetchActs(this) { list ->
            list?.let {
                removeAllViews()
                for (i in 0 until it.size) {
                    // With a null root the attach flag has no effect, so the child is attached
                    // only by the addView call below.
                    val childView = LayoutInflater.from(context).inflate(
                        R.layout.layout_home_act_child,
                        null, true
                    )
                    val item = it[i]
                    childView.findViewById<ImageView>(R.id.act_icon).load(item.icon)
                    childView.findViewById<TextView>(R.id.act_text).text = item.name
                    // Zero width with weight 1 splits the row equally: with 4 items, each gets a
                    // quarter of the width.
                    val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
                    layoutParams.weight = 1f
                    addView(childView, i, layoutParams)
                    if (item.have_animation) {
                        startRotateAnimation(childView.findViewById<ImageView>(R.id.act_icon))
                    }


                    ExposureTracker.trackExposure("首页", item.name)
                    childView.click {
                        ExposureTracker.trackClick("首页", item.name)
                        // Login is checked at click time, so a user who logs in after the row is
                        // built gets the entry's url.
                        if (UserManager.isLogin()) {
                            //已登录跳转到对应页面
                            RouterDispatcher.instance.navigateRaw(item.url)
                        } else {
                            RouterDispatcher.instance.navigateRaw(
                                RouterDispatcher.instance.getLoginPath()
                            )
                        }
                    }
                }
            }
        }
    }


}
