/*
 * An Application hook that starts module services and shows a floating back button on request.
 * onModuleApp subscribes one shared observer to the show_float_button channel, then starts the
 * clock and dialog services and web routing. Each BackFlagMessage that carries an activity gets a
 * new FloatButton, whose click opens the message URL and removes the button.
 */
package com.jm.shuabu.app

import android.app.Application
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.api.event.BackFlagMessage
import com.jm.shuabu.manager.ClockService
import com.jm.shuabu.manager.DialogService
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.ui.ext.isNotEmpty
import app.router.RouterDispatcher
import app.user.observeWebRouter
import com.shuabu.ui.BaseApp
import com.shuabu.tool.LogUtil

class MainApp : BaseApp() {

    override fun onModuleApp(application: Application) {
        registerBackFlagMessage()
        initClockService()
        initDialogService()
        observeWebRouter()
    }

    private fun registerBackFlagMessage() {
        // observeForever ties the observer to no lifecycle, so it stays registered for the life of
        // the process.
        LiveEventBus.get("show_float_button", BackFlagMessage::class.java)
            .observeForever(BackFlagObserver.instance)
    }

    fun initClockService() {
        ClockService.start()
    }

    fun initDialogService() {
        DialogService.init()
    }

    private class BackFlagObserver : Observer<BackFlagMessage> {

        companion object {
            val instance = BackFlagObserver()
        }

        override fun onChanged(t: BackFlagMessage) {
            LogUtil.log("floatButton", "收到添加返回按钮消息!")
            // A button is built for each message, but attachToActivity skips adding it when that
            // page already shows one.
            t.activity?.let { activity ->
                val button = FloatButton(iconUrl = t.iconUrl)
                button.attachToActivity(activity, FloatButtonClickListener(button, t))
            }
        }

        private class FloatButtonClickListener(
            private val button: FloatButton,
            private val message: BackFlagMessage
        ) : View.OnClickListener {

            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // The router is opened and the button removed only when the url passes the
                // isNotEmpty check, while the click is reported to SensorsData every time.
                message.url?.isNotEmpty {
                    RouterDispatcher.instance.openSchema(message.url)
                    button.removeButton()
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

    }
}
