package com.shuabu.tool

import app.boot.AppInit

object VersionUtil {
    /** The app's version name, "" when the package declares none. */
    @JvmStatic
    fun getVersionName(): String =
        AppInit.context.packageManager.getPackageInfo(AppInit.context.packageName, 0).versionName ?: ""
}
