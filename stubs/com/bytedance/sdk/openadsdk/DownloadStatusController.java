// Stand-in for the Pangle ad SDK: starts, pauses and cancels a download ad's download (nothing is fetched, so its size stays unknown).
package com.bytedance.sdk.openadsdk;

public class DownloadStatusController {
    private final TTNativeAd ad;
    private boolean started;
    private boolean active;

    DownloadStatusController(TTNativeAd ad) {
        this.ad = ad;
    }

    public void changeDownloadStatus() {
        started = true;
        active = !active;
        report();
    }

    public void cancelDownload() {
        started = false;
        active = false;
        report();
    }

    void report() {
        TTAppDownloadListener l = ad.downloadListener;
        if (l == null) {
            return;
        }
        String app = ad.getTitle();
        if (!started) {
            l.onIdle();
        } else if (active) {
            l.onDownloadActive(0, 0, app + ".apk", app);
        } else {
            l.onDownloadPaused(0, 0, app + ".apk", app);
        }
    }
}
