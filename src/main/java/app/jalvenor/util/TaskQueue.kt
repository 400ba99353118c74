package app.jalvenor.util

import java.util.concurrent.Executors

/**
 * Runs start-up work one task at a time, in order, off the main thread.
 */
object TaskQueue {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "task-queue").apply { isDaemon = true } }

    fun post(task: () -> Unit) {
        executor.execute(task)
    }
}
