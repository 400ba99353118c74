/*
 * Keeps app-wide install state. It tracks a set of download URLs already started, so a second
 * start of the same URL can be detected, and it holds observers keyed by Context that receive
 * install results. Result screens open through InstallResultActivity, with the package and URL as
 * extras. One shared instance is created lazily under a lock.
 */
package app.ad

import android.content.Context
import android.content.Intent
import androidx.collection.ArrayMap
import com.jm.shuabu.api.util.InstallResultActivity

class AppInstallManager {
    private val observers = ArrayMap<Context, InstallObserver>()
    // 已经启动下载的url
    private val downloadUrls = hashSetOf<String>()

    fun removeDownloadUrl(url: String) {
        downloadUrls.remove(url)
    }

    /** 去重url */
    fun isDuplicateDownloadUrl(downloadUrl: String): Boolean {
        if (downloadUrls.contains(downloadUrl)) {
            return true
        }
        downloadUrls.add(downloadUrl)
        return false
    }

    fun startInstallResult(context: Context, packageName: String, url: String) {
        val intent = Intent(context, InstallResultActivity::class.java)
        intent.putExtra("packageName", packageName)
        intent.putExtra("url", url)
        // Needed when the given Context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun startInstallResultWithCode(
        context: Context,
        packageName: String,
        url: String,
        requestCode: Int
    ) {
        val intent = Intent(context, InstallResultActivity::class.java)
        intent.putExtra("packageName", packageName)
        intent.putExtra("url", url)
        // requestCode travels only as an extra, since startActivity returns no result.
        intent.putExtra("requestCode", requestCode)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun notifyObservers(packageName: String?, url: String?, isSuccess: Boolean) {
        observers.forEach {
            it.value.onResult(packageName, url, isSuccess)
        }
    }

    fun registerObserver(context: Context, observer: InstallObserver) {
        // There is one observer per Context, so registering again with the same Context replaces
        // the earlier one.
        observers[context] = observer
    }

    fun unregisterObserver(context: Context) {
        observers.remove(context)
    }

    companion object {
        val instance: AppInstallManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppInstallManager()
        }
    }
}
