package com.jm.shuabu.api.util

import android.app.Activity
import app.ad.AppInstallManager
import com.shuabu.tool.DeviceUtil

/**
 * Opened after an ad app's install was started: when it comes to the front, tells the observers
 * whether the package is now installed and closes. A failed install frees the url for another try.
 */
class InstallResultActivity : Activity() {
    override fun onResume() {
        super.onResume()
        val packageName = intent.getStringExtra("packageName")
        val url = intent.getStringExtra("url")
        val installed = DeviceUtil.isAppInstalled(this, packageName)
        if (!installed && url != null) {
            AppInstallManager.instance.removeDownloadUrl(url)
        }
        AppInstallManager.instance.notifyObservers(packageName, url, installed)
        finish()
    }
}
