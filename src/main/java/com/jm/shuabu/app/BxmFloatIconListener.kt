/*
 * Records only the floating icon ad's clicks, under the same page and label that MissionFragment
 * uses when it records the exposure.
 */
package com.jm.shuabu.app

import app.user.ExposureTracker
import com.bianxianmao.sdk.BDAdvanceFloatIconListener

/**
 * 变现猫悬浮广告回调监听
 */
class BxmFloatIconListener : BDAdvanceFloatIconListener {
    override fun onAdShow() {}

    override fun onAdClicked() {
        // 埋点
        ExposureTracker.trackClick(
                "赚赚页",
                "水果挑战"
        )
    }

    override fun onAdFailed() {}

    override fun onActivityClosed() {}
}
