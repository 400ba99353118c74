/*
 * Opens a fixed route on tap, records a click for the earning page, then reports the view click to
 * Sensors Data.
 */
package com.jm.shuabu.app

import android.view.View
import app.router.RouterDispatcher
import app.user.ExposureTracker
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * URL点击监听
 */
class UrlClickListener(private val url: String?) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A null url is passed on as an empty string rather than skipping navigation.
        RouterDispatcher.instance.navigateRaw(url.orEmpty())
        ExposureTracker.trackClick(
                "赚赚页",
                "猜成语"
        )
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
