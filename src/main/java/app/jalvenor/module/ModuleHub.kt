package app.jalvenor.module

import android.app.Application
import com.shuabu.tool.LogUtil

/**
 * The modules' shared SDK. The module apps themselves start from BaseApp.
 */
object ModuleHub {
    val sdk = ModuleSdk()

    class ModuleSdk {
        var application: Application? = null
            private set

        fun init(application: Application) {
            this.application = application
            LogUtil.i("module", "module sdk ready")
        }
    }
}
