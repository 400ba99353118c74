// Stand-in for the Pangle ad SDK: a native ad whose texts come from its slot, with click and download callbacks.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    private final String codeId;
    private final int interactionType;
    private final TTImage image;
    TTAppDownloadListener downloadListener;
    private final DownloadStatusController controller;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(String codeId, int interactionType, String imageUrl) {
        this.codeId = codeId;
        this.interactionType = interactionType;
        this.image = new TTImage(imageUrl);
        controller = interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD ? new DownloadStatusController(this) : null;
    }

    /**
     * The texts here are fixed or built from the code id, where Pangle returns the title,
     * description and source its server sent with the ad.
     */
    public String getTitle() {
        return "Ad " + codeId;
    }

    public String getDescription() {
        return "A plain ad for slot " + codeId;
    }

    public String getSource() {
        return "stand-in";
    }

    public TTImage getIcon() {
        return image;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(image);
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * The activity is ignored here; Pangle uses it to show the download confirmation dialog.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** Reports the current state on the main looper, as a download in progress would. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        if (controller != null) {
            new Handler(Looper.getMainLooper()).post(controller::report);
        }
    }

    public DownloadStatusController getDownloadStatusController() {
        return controller;
    }

    /** A creative click of a download ad starts or pauses its download. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> listener.onAdClicked(view, this));
        }
        for (View v : creativeViews) {
            v.setOnClickListener(view -> {
                if (controller != null) {
                    controller.changeDownloadStatus();
                }
                listener.onAdCreativeClick(view, this);
            });
        }
        listener.onAdShow(this);
    }
}
