/*
 * init subscribes once for the whole process to the "h5_adv_dialog" channel. show is shared with
 * other callers and draws over the activity currently in front.
 */
package com.jm.shuabu.manager

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.common.core.app.runtime.AppRuntime
import com.jm.shuabu.R

/** Shows the dialogs that web pages ask for over the page in front. */
object DialogService {
    fun init() {
        LiveEventBus.get("h5_adv_dialog", String::class.java).observeForever {
            // The message is the posted URI's title query parameter.
            show(Uri.parse(it).getQueryParameter("title") ?: "")
        }
    }

    fun show(message: String, onClose: () -> Unit = {}) {
        // Nothing is shown, and onClose never runs, unless the current context is an Activity that
        // is not finishing.
        val activity = AppRuntime.getInstance().getContext() as? Activity ?: return
        if (activity.isFinishing) return
        // onClose runs on dismiss, so the OK button, the back key and an outside tap all reach it.
        AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(R.string.dialog_ok, null)
            .setOnDismissListener { onClose() }.show()
    }
}
