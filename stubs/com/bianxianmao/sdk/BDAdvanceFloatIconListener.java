// Stand-in for the BXM (bianxianmao) ad SDK: the events of a float icon ad.
package com.bianxianmao.sdk;

public interface BDAdvanceFloatIconListener {
    void onAdShow();

    void onAdClicked();

    void onAdFailed();

    void onActivityClosed();
}
