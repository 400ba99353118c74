package app.ad

/** Told by AppInstallManager whether an ad app's install worked. */
fun interface InstallObserver {
    fun onResult(packageName: String?, url: String?, isSuccess: Boolean)
}
