// Stand-in for the Pangle ad SDK: makes the loaders of an initialised app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    final String appId;

    TTAdManager(String appId) {
        this.appId = appId;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
