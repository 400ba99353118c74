package app.jalvenor.module

import android.app.Application
import com.shuabu.tool.LogUtil

/**
 * The modules' shared SDK. The module apps themselves start from BaseApp.
 */
object ModuleHub {
    val sdk = ModuleSdk()

    class ModuleSdk {
        fun init(application: Application) = LogUtil.i("module", "module sdk ready for ${application.packageName}")
    }
}
