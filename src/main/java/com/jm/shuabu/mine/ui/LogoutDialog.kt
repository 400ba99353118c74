/*
 * A confirm dialog. Its two buttons, set up in onViewCreated, both dismiss it, and only confirm
 * calls the listener first. The listener must be set before a tap.
 */
package com.jm.shuabu.mine.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.mine.ui.LogoutListener
import app.ui.ext.click
import com.jm.shuabu.mine.R

/**
 * Asks before logging out: confirm hands on to the listener, and either button closes the dialog.
 */
class LogoutDialog : DialogFragment() {

    /**
     * The listener is not saved with the fragment. If it is null, confirm only closes the dialog.
     */
    private var listener: LogoutListener? = null

    fun setLogoutListener(listener: LogoutListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mine_dialog_logout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_cancel).click { dismiss() }
        view.findViewById<View>(R.id.tv_confirm).click {
            // The listener runs before the dialog is dismissed.
            listener?.logout()
            dismiss()
        }
    }
}
