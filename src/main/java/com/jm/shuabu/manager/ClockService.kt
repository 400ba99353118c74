package com.jm.shuabu.manager

import com.jeremyliao.liveeventbus.LiveEventBus
import app.boot.AppInit
import com.jm.shuabu.R

/** The clock-in dialog a web page asks for; closing it calls the page's onClose function. */
object ClockService {
    fun start() {
        LiveEventBus.get("show_clock_dialog_for_h5", String::class.java).observeForever { onClose ->
            DialogService.show(AppInit.context.getString(R.string.clock_tip)) {
                if (!onClose.isNullOrEmpty()) LiveEventBus.get<String>("web_function").post(onClose)
            }
        }
    }
}
