/*
 * One shared instance is made at class load. The static init starts the ad SDK with the
 * application, and createAdNative asks the started SDK for an ad loader tied to a context.
 */
package com.common.ad.sdk.pangle.setup

import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Sets up the Pangle ad SDK and makes its ad loaders.
 */
class AdInitializer private constructor() {

    fun createAdNative(context: Context): TTAdNative = TTAdSdk.getAdManager().createAdNative(context)

    companion object {
        private val initializer = AdInitializer()

        @JvmStatic
        fun getInstance() = initializer

        @JvmStatic
        fun init(application: Application) = TTAdSdk.init(application, "YOUR_PANGLE_APP_ID")
    }
}
