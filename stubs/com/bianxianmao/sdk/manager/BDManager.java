// Stand-in for the BXM ad SDK's manager: keeps the app key that init was given.
package com.bianxianmao.sdk.manager;

import android.content.Context;

public final class BDManager {

    private static final BDManager INSTANCE = new BDManager();
    private String appKey;

    public static BDManager getStance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
    }
}
