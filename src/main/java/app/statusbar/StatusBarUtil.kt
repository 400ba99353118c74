/*
 * Reads the system status bar height and pushes the given views' content down by that amount.
 */
package app.statusbar

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

object StatusBarUtil {

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier gives 0 when the platform dimen is absent, and the height is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Moves the views' content below the status bar, which a full-screen page draws under. */
    fun setViewsPadding(fragment: Fragment, views: Array<View>) {
        val top = getStatusBarHeight(fragment.requireContext())
        // Each view's top padding is replaced, not added to, so repeated calls don't stack.
        for (v in views) v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
    }
}
