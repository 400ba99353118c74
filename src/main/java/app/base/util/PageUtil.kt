package app.base.util

import android.content.Context
import android.widget.Toast
import app.router.RouterDispatcher

/** Opens a route path or a web url; the router starts the page from the application. */
fun openPage(context: Context, url: String) {
    RouterDispatcher.instance.navigate(url, false)
}

object ToastUtil {
    fun show(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
