package app.jalvenor.util

import app.adv.AdvApi
import app.boot.AppInit

/**
 * Start-up work after the SDKs: fetch the init config, then start cleaning expired ad cache once
 * it has arrived.
 */
object BootTasks {
    fun run() {
        AppInit.fetchAppConfig { ok ->
            if (ok) AdvApi.startCleanAdvTask()
        }
    }
}
