package com.jm.common.core.app.runtime

import android.app.Activity
import android.content.Context
import app.boot.AppInit
import java.lang.ref.WeakReference

/**
 * The activity the app runs in, held weakly; without one the application context stands in.
 */
class AppRuntime private constructor() {
    private var activity: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun detach() {
        activity = null
    }

    fun getContext(): Context = activity?.get() ?: AppInit.context

    companion object {
        private val runtime = AppRuntime()

        @JvmStatic
        fun getInstance() = runtime
    }
}
