/*
 * Fills a container with a picture advert built from self-run advert data. Binding reports the
 * show to AdStatistics and records an exposure, and a click records the click and then opens the
 * advert's target URL.
 */
package app.jalvenor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ad.AdStatistics
import app.router.RouterDispatcher
import app.ui.ext.click
import app.ui.ext.load
import app.user.ExposureTracker
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import com.jm.shuabu.jalvenor.R

/**
 * 展示自营广告内容信息
 *
 */
object JalveNorBinder {
    // 广告展示方法
    fun bindJalveNor(
        context: Context?,
        container: ViewGroup,
        jalveNorData: JalveNorData?
    ) {
        // Clearing first means repeated binds replace the old advert instead of stacking copies.
        container.removeAllViews()
        // With attachToRoot set to true, inflate returns the container itself, so the lookups and
        // the click listener below apply to the whole container.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_self_pic_adv, container, true)
        // With null data the empty layout stays visible and nothing is reported.
        if (jalveNorData != null) {
            AdStatistics.reportPictureAdShow(jalveNorData)
            // An exposure is recorded on every bind, so rebinding the same advert counts it again.
            ExposureTracker.trackExposure(
                "广告",
                "自营图文广告"
            )
            view.findViewById<TextView>(R.id.desc).text =
                jalveNorData.material_content.name
            view.findViewById<ImageView>(R.id.img).load(jalveNorData.material_content.cover_img)
            view.click {
                ExposureTracker.trackClick(
                    "广告",
                    "自营图文广告"
                )
                AdStatistics.reportPictureAdClick(jalveNorData)
                // The target URL goes to navigateRaw as given, without needLogin.
                RouterDispatcher.instance.navigateRaw(jalveNorData.material_content.target_url)
            }
        }
    }
}
