package com.jm.shuabu.manager

import android.os.Handler
import android.os.Looper

/** Delayed work of the main page; release drops whatever still waits. */
class TaskService private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun release() = handler.removeCallbacksAndMessages(null)

    object manager {
        private val instance = TaskService()

        fun getInstance() = instance
    }
}
