package app.logging

import android.util.Log

/**
 * Sends log lines to the installed trees; nothing prints until a tree is installed.
 */
object Logger {

    private val trees = mutableListOf<Tree>()

    fun install(tree: Tree) {
        synchronized(trees) { if (trees.none { it.javaClass == tree.javaClass }) trees.add(tree) }
    }

    fun log(priority: Int, tag: String, msg: String, t: Throwable? = null) {
        synchronized(trees) { trees.toList() }.forEach { it.log(priority, tag, msg, t) }
    }

    interface Tree {
        fun log(priority: Int, tag: String, msg: String, t: Throwable?)
    }

    class DebugTree : Tree {
        override fun log(priority: Int, tag: String, msg: String, t: Throwable?) {
            Log.println(priority, tag, if (t == null) msg else msg + "\n" + Log.getStackTraceString(t))
        }
    }
}
