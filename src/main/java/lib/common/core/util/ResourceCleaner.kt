package lib.common.core.util

import app.boot.AppInit
import com.bumptech.glide.Glide

/** Frees what the main page leaves in memory when it goes away. */
object ResourceCleaner {
    fun cleanUp() = Glide.get(AppInit.context).clearMemory()
}
