/*
 * Reports ad material events to the ad statistics endpoint. Each public report method fills four
 * event fields (click_pos, event, material_name, status) and passes them to reportMaterialEvent.
 * That method adds device, user and ad fields through buildParams, sets ad_type, turns the whole
 * map into JSON and posts it through sendStatistics. Every request is added to one shared tracker,
 * which clear() empties. Callers get nothing back, and success or failure is only logged.
 */
package app.ad

import android.os.Build
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.user.UserManager
import com.jm.shuabu.api.entity.selvadv.JalveNorData
import com.jm.shuabu.api.util.AdvStatisticsResult
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.DeviceUtil
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.NetworkUtils
import com.shuabu.tool.PackageUtils
import com.shuabu.tool.StatisticsTracker
import com.shuabu.tool.VersionUtil

object AdStatistics {
    /**
     * Shared by every report: sendStatistics adds each post to it, and clear() clears it.
     */
    private val tracker = StatisticsTracker()

    /**
     * status is "1" when ad data is given and "0" when it is null, the same rule each report
     * method follows. With null data, only the device and user fields go out.
     */
    fun reportLandingPageLoaded(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "landingpage_load_success"
        params["event"] = "view_material"
        params["material_name"] = "落地页加载成功"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportPictureAdClick(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "picture_ad_button"
        params["event"] = "click_material"
        params["material_name"] = "自营图文_点击"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportIncentivePlayClick(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_Incentive_play_button"
        params["event"] = "click_material"
        params["material_name"] = "激励_播放中_点击"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    /**
     * Sends the same event as the one-argument overload, but the caller chooses material_name.
     */
    fun reportIncentivePlayClick(data: JalveNorData?, material_name: String) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_Incentive_play_button"
        params["event"] = "click_material"
        params["material_name"] = material_name
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportAdDownloadStart(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_start_download"
        params["event"] = "view_material"
        params["material_name"] = "广告视频_保底_刷宝_开始下载"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportEndpageShown(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_success_endpage_show"
        params["event"] = "view_material"
        params["material_name"] = "激励_播放完成进入完播页"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportAdInstallSuccess(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_install_success"
        params["event"] = "view_material"
        params["material_name"] = "广告视频_保底_刷宝_安装成功"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportPictureAdShow(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "picture_ad_show"
        params["event"] = "view_material"
        params["material_name"] = "自营图文_曝光"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportAdShow(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_show"
        params["event"] = "view_material"
        params["material_name"] = "激励视频_播放_曝光"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }

    fun reportAdDownloadComplete(data: JalveNorData?) {
        val params = HashMap<String, String>()
        params["click_pos"] = "ad_complete_download"
        params["event"] = "view_material"
        params["material_name"] = "广告视频_保底_刷宝_下载完成"
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }


    /**
     * Unlike the fixed reports, event is always "view_wake_up" here, and click_pos and
     * material_name come from the caller. For example, clickPos "a", materialName "b" and null
     * data send click_pos "a", material_name "b" and status "0".
     */
    fun reportMaterialEvent(data: JalveNorData?, clickPos: String, materialName: String) {
        val params = HashMap<String, String>()
        params["click_pos"] = clickPos
        params["event"] = "view_wake_up"
        params["material_name"] = materialName
        params["status"] = if (data == null) "0" else "1"
        reportMaterialEvent(params, data)
    }
    /**
     * The caller's map is filled in place, so after the call it holds every field that was sent.
     */
    fun reportMaterialEvent(map: HashMap<String, String>, data: JalveNorData?) {
        buildParams(map, data)
        // This is written after buildParams, so the sent ad_type is "0" even when buildParams
        // copied material.type into it.
        map["ad_type"] = "0"
        // The whole map is sent as one JSON string under the single body key "params", not as
        // separate form fields.
        val json = JsonUtil.gson.toJson(map)
        val body = hashMapOf<String, String>()
        body["params"] = json
        sendStatistics(body)
    }

    /**
     * Fills the given map in place and returns that same map. The device and user fields are
     * always written first. With null data it stops there; otherwise it adds plan, seller,
     * placement and material fields, and nullable ones pass through emptyIfNull so each value is a
     * non-null string.
     */
    private fun buildParams(
        params: HashMap<String, String>,
        data: JalveNorData?,

        ): HashMap<String, String> {

        // user_id is left out, not blanked, when there is no uid or the uid is empty.
        UserManager.getUid()?.let {
            if (it.isNotEmpty()) {
                params["user_id"] = it
            }
        }

        val imei = DeviceUtil.getImei(AppInit.context)

        params["platform"] = "android"
        params["network"] = NetworkUtils.networkType(AppInit.context)
        params["model"] = Build.MODEL
        params["manufacturer"] = Build.MANUFACTURER
        params["is_login"] = if (UserManager.isLogin()) "1" else "0"
        params["imei"] = imei
        params["device_id"] = DeviceUtil.getDeviceId(AppInit.context)
        params["client_v"] = VersionUtil.getVersionName()
        params["sex"] = UserManager.getSex()
        // Gets the same getDeviceId value as device_id.
        params["unique_device_id"] = DeviceUtil.getDeviceId(AppInit.context)
        // These keys are always present but blank. seller_id among them is overwritten below when
        // data is given.
        params["carrier"] = ""
        params["city"] = ""
        params["country"] = ""
        // Seconds, not milliseconds: 1234567 ms becomes "1234".
        params["currentTime"] =
            (System.currentTimeMillis() / 1000).toString()
        params["channel"] = PackageUtils.getCurrentChannelCode(AppInit.context)
        params["download_app_name"] = ""
        params["idfa"] = ""
        params["ip"] = ""
        params["local_dns"] = ""
        params["province"] = ""
        params["seller_id"] = ""
        params["third_pos_id"] = ""
        params["third_img_url"] = ""
        params["third_app_id"] = ""
        params["setup_source"] = ""
        params["put_sell_type_id"] = ""
        params["put_position_id"] = ""
        params["distinct_id"] = ""
        params["age"] = UserManager.getAge()
        // Null data ends here, so none of the ad-specific keys below are sent.
        if (data == null) return params

        params["reward_source"] = data.reward_source.emptyIfNull()
        params["request_id"] = data.request_id
        params["plan_id"] = data.plan_id.emptyIfNull()
        params["seller_id"] = data.seller_id.emptyIfNull()
        params["put_source"] = data.put_source.emptyIfNull()
        params["put_platform_id"] = data.put_platform_id.emptyIfNull()
        params["put_ad_type_id"] = data.put_ad_type_id.emptyIfNull()
        params["material_type"] = data.material_type.emptyIfNull()
        params["material_id"] = data.material_id.emptyIfNull()
        params["balance_type"] = data.balance_type.emptyIfNull()
        params["ad_activity_type"] = data.ad_activity_type.emptyIfNull()

        // Material fields go under renamed keys; for example, name becomes ad_material_title and
        // target_url becomes url_path.
        val material = data.material_content
        params["ad_material_desc"] = material.desc.emptyIfNull()
        params["ad_material_title"] = material.name.emptyIfNull()
        params["ad_type"] = material.type.emptyIfNull()
        params["icon_url"] = material.logo.emptyIfNull()
        params["third_video_url"] = material.video_url.emptyIfNull()
        params["show_id"] = material.show_id.emptyIfNull()
        params["url_path"] = material.target_url.emptyIfNull()
        params["button_text"] = material.bottom_button_text.emptyIfNull()

        params["two_cost_expend"] = data.two_cost_expend.emptyIfNull()
        params["two_cost"] = data.two_cost.emptyIfNull()

        return params
    }

    /** null 或空串都统一为空串 */
    private fun String?.emptyIfNull(): String {
        return if (this == null || this.isEmpty()) "" else this
    }

    /**
     * The post's outcome is only logged. A failure is not retried and is not passed back to the
     * report caller.
     */
    private fun sendStatistics(map: HashMap<String, String>) {
        tracker.add(
            HttpClient.post(ApiUrls.getAdStatisticUrl(), map,
                object : ResponseCallback<AdvStatisticsResult>() {
                    override fun onSuccess(response: Response<AdvStatisticsResult>) {
                        LogUtil.info("jalvenor", "自营广告埋点成功")
                    }

                    override fun onError(exception: ServerException) {
                        LogUtil.info("jalvenor", "自营广告埋点失败")
                    }
                }
            )
        )
    }

    fun clear() {
        tracker.clear()
    }
}
