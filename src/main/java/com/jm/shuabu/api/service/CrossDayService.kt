/*
 * A single shared receiver. register binds it once for date, time and time-zone broadcasts, and
 * each broadcast calls AppInit.checkDateChange. unregister releases it and clears the context, so
 * a later register can bind it again.
 */
package com.jm.shuabu.api.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.boot.AppInit

/** While registered, a date or clock change checks whether a new day began. */
class CrossDayService private constructor() : BroadcastReceiver() {
    private var context: Context? = null

    fun register(context: Context) {
        // Further calls do nothing while a context is held, so the receiver is never registered
        // twice.
        if (this.context != null) return
        this.context = context.applicationContext
        val filter = IntentFilter(Intent.ACTION_DATE_CHANGED)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        this.context!!.registerReceiver(this, filter)
    }

    fun unregister() {
        context?.unregisterReceiver(this)
        context = null
    }

    override fun onReceive(context: Context, intent: Intent) = AppInit.checkDateChange()

    companion object {
        private val service = CrossDayService()

        @JvmStatic
        fun getInstance() = service
    }
}
