// Stand-in for the Pangle ad SDK: a feed ad.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    public TTFeedAd(String codeId, int interactionType, String imageUrl) {
        super(codeId, interactionType, imageUrl);
    }
}
