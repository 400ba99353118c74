// Stand-in for the Pangle ad SDK: answers a feed request with one plain download ad built from the slot.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Always one fixed download ad, whatever the ad count; Pangle fetches its ads from its server.
 */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slot.codeId == null || slot.codeId.isEmpty()) {
                listener.onError(40004, "empty code id");
            } else {
                String image = "android.resource://" + context.getPackageName() + "/mipmap/ic_launcher";
                listener.onFeedAdLoad(Collections.singletonList(
                        new TTFeedAd(slot.codeId, TTAdConstant.INTERACTION_TYPE_DOWNLOAD, image)));
            }
        });
    }
}
