package app.widget

import android.os.SystemClock
import android.view.View

/**
 * A click listener that lets through at most one click per interval.
 */
abstract class DebounceClickListener(private val interval: Long = 500) : View.OnClickListener {

    private var lastClick = 0L

    abstract fun onClick()

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            onClick()
        }
    }
}
