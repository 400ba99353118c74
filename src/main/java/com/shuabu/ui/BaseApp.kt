package com.shuabu.ui

import android.app.Application
import app.boot.AppInit
import com.shuabu.tool.LogUtil

/**
 * The application and each module app: onCreate initialises the app, then hands it to every
 * module app of AppInit.appClassNames that is present.
 */
open class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppInit.init(this)
        for (name in AppInit.appClassNames) {
            val module = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                LogUtil.i("app", "module $name is not part of this build")
                continue
            }
            val app = if (module.isInstance(this)) this else module.getDeclaredConstructor().newInstance() as BaseApp
            app.onModuleApp(this)
        }
    }

    open fun onModuleApp(application: Application) {}
}
