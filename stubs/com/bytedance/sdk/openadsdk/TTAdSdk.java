// Stand-in for the Pangle ad SDK: init with the app id, then hand out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, String appId) {
        manager = new TTAdManager(appId);
    }

    public static TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk is not initialised");
        }
        return manager;
    }
}
