/*
 * Shows a bare spinner inside a dialog fragment.
 */
package com.shuabu.widgets

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A spinner shown while a request runs. */
class LoadingDialog : DialogFragment() {

    /**
     * The dialog holds nothing but a new ProgressBar.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()

    companion object {
        // showNow adds it at once under the tag "loading_dialog" and returns it for dismissal.
        @JvmStatic
        fun show(manager: FragmentManager): LoadingDialog = LoadingDialog().apply { showNow(manager, "loading_dialog") }
    }
}
