package com.jm.shuabu.mine.ui

import android.os.Bundle
import app.router.RouterDispatcher

// The pages open routes through these; BaseFragment.navigate hands on to openRoute.

internal fun navigateTo(path: String, extras: Bundle?) = openRoute(path, extras, false)

internal fun openRoute(path: String, extras: Bundle?, greenChannel: Boolean): Any? {
    val postcard = RouterDispatcher.instance.getPostcard(path)
    extras?.let { postcard.with(it) }
    if (greenChannel) postcard.greenChannel()
    return postcard.navigation()
}
