package app.router

import android.app.Activity
import android.os.Bundle

/** Opens the shuabu:// links that openSchema and other apps send, through the router. */
class SchemeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RouterDispatcher.instance.navigateRaw(intent.dataString.orEmpty())
        finish()
    }
}
