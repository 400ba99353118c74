/*
 * Appends query parameters to strings by round-tripping through android Uri. needLogin, addWebUrl
 * and addExtra are addParam with the keys that buildPostcard reads.
 */
package app.router

import android.net.Uri

fun String.needLogin(): String {
    return this.addParam("need_login", "1")
}

fun String.addWebUrl(webUrl: String): String {
    return this.addParam("web_url", webUrl)
}

fun String.addExtra(extra: String): String {
    return this.addParam("jump_login_extra", extra)
}

fun String.toUri(): Uri {
    return Uri.parse(this)
}

fun String.addParam(key: String, value: String): String {
    // An empty value returns the string unchanged.
    if (value.isEmpty()) {
        return this
    }
    return this.toUri().addParam(key, value).toString()
}

fun Uri.addParam(key: String, value: String): Uri {
    return this.buildUpon().appendQueryParameter(key, value).build()
}
