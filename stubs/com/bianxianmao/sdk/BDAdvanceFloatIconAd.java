// Stand-in for the BXM ad SDK: a plain float icon for the spot id, put into the container on the main looper.
package com.bianxianmao.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class BDAdvanceFloatIconAd {
    private final Activity activity;
    private final ViewGroup container;
    private final String spotId;
    private BDAdvanceFloatIconListener listener;

    public BDAdvanceFloatIconAd(Activity activity, ViewGroup container, String spotId) {
        this.activity = activity;
        this.container = container;
        this.spotId = spotId;
    }

    public void setBdAdvanceFloatIconListener(BDAdvanceFloatIconListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || spotId == null || spotId.isEmpty()) {
                if (listener != null) listener.onAdFailed();
                return;
            }
            TextView icon = new TextView(activity);
            icon.setText("Ad " + spotId);
            icon.setBackgroundColor(0xFFFFC107);
            icon.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked();
            });
            container.addView(icon);
            if (listener != null) listener.onAdShow();
        });
    }
}
