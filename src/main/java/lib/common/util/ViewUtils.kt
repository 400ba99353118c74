package lib.common.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.View

/** This many dp, in pixels. */
fun Int.ofdp(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** Gives the view a solid background of color with corners of radius dp. */
fun setRound(context: Context, view: View, color: Int, radius: Float) {
    view.background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius * context.resources.displayMetrics.density
    }
}

object TimeUtils {
    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun format(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
