/*
 * Runs one shared countdown that ticks each second with the milliseconds left, then calls the
 * finish callback. Starting a new countdown cancels the running one; for example, 5 seconds gives
 * a 5000 ms timer.
 */
package app.ad

import android.os.CountDownTimer

object CountdownHelper {
    private var timer: CountDownTimer? = null

    fun startCountdown(
        skipDelaySeconds: Int,
        onTickCallback: (Long) -> Unit,
        onFinishCallback: () -> Unit
    ) {
        timer?.cancel()
        timer = object : CountDownTimer(skipDelaySeconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                onTickCallback(millisUntilFinished)
            }

            override fun onFinish() {
                onFinishCallback()
            }
        }.start()
    }

    fun cancelCountdown() {
        timer?.cancel()
        timer = null
    }
}
