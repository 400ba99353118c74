/*
 * Builds the app's endpoint URLs once, when the ApiUrls object is first initialized. A host type
 * stored in the develop_info preferences lets buildBaseUrl pick an API, web or ad base. Every
 * other field appends a relative path to one of those bases. Callers read the fields directly or
 * through getX functions that just return them. Since this runs at object initialization,
 * AppInit.context must be ready before first access. A host type saved later takes effect only
 * when the object is initialized again, in a new process.
 */
package app.net.api

import app.boot.AppInit
import com.shuabu.tool.SimplePref

object ApiUrls {
    @JvmField
    val baseApiUrl: String = buildBaseUrl(0)
    @JvmField
    var webBaseUrl:String = buildBaseUrl(1)
    @JvmField
    var adBaseUrl:String = buildBaseUrl(2)
    @JvmField
    var adStatisticUrl:String = getAdBaseUrl() + "api/ad_statistic"
    @JvmField
    var privacyAgreementUrl:String = getWebBaseUrl() + "agreement_privacy"
    @JvmField
    var serviceAgreementUrl:String = getWebBaseUrl() + "agreement_service"
    @JvmField
    val reportStepsUrl:String = baseApiUrl + "steps/report_steps"
    @JvmField
    var stageUrl:String = baseApiUrl + "receive/stage"
    @JvmField
    var luckUrl:String = baseApiUrl + "receive/luck"
    @JvmField
    var stepExchangeUrl:String = baseApiUrl + "receive/step_exchange"
    @JvmField
    var awardsUrl:String = baseApiUrl + "receive/awards"
    @JvmField
    var adAwardsUrl:String = baseApiUrl + "receive/ad_awards"
    @JvmField
    var taskAdAwardsUrl:String = baseApiUrl + "task/ad_awards"
    @JvmField
    var extractTaskUrl:String = baseApiUrl + "task/extract_task"
    @JvmField
    var completeTaskUrl:String = baseApiUrl + "task/complete_task"
    @JvmField
    var userCenterIndexUrl:String = baseApiUrl + "UserCenter/Index"
    @JvmField
    var logoutUrl:String = baseApiUrl + "passport/logout"
    @JvmField
    var smsVerifyCodeUrl:String = baseApiUrl + "passport/sms_verify_code"
    @JvmField
    var dynamicLoginUrl:String = baseApiUrl + "passport/dynamic"
    @JvmField
    var extConnectCallbackUrl:String = baseApiUrl + "ext_connect/callback"
    @JvmField
    var homeInitUrl:String = baseApiUrl + "home/init"
    @JvmField
    var bodyExerciseUrl:String = baseApiUrl + "user_center/body_exercise"
    @JvmField
    var last7StepsUrl:String = baseApiUrl + "steps/last7_steps_data"
    @JvmField
    var taskUrl:String = webBaseUrl + "task"
    @JvmField
    var prizeWheelUrl:String = webBaseUrl + "prize_wheel"
    @JvmField
    var antiFraudTokenUrl:String = baseApiUrl + "passport/get_anti_fraud_token"
    @JvmField
    var setNicknameUrl:String = baseApiUrl + "user_center/set_nickname"
    @JvmField
    var permanentNotificationBarUrl:String = baseApiUrl + "pnb/new_permanent_notification_bar"
    @JvmField
    var clickPermanentNotificationUrl:String = baseApiUrl + "pnb/click_permanent_notification_bar"
    @JvmField
    var homeInitCfgUrl:String = baseApiUrl + "home/get_init_cfg"
    @JvmField
    var guestLoginUrl:String = baseApiUrl + "passport/login_by_guest"
    @JvmField
    var tokenUrl:String = baseApiUrl + "passport/get_token"
    @JvmField
    var newUserRewardTipUrl:String = baseApiUrl + "common/new_user_reward_tip_box"
    @JvmField
    var clipBoardUrl:String = baseApiUrl +  "pop_box/clip_board"
    @JvmField
    var serviceTimeUrl:String = baseApiUrl + "home/get_service_time_info"
    @JvmField
    var loggedInCfgUrl:String = baseApiUrl + "home/get_logined_cfg"
    @JvmField
    var newAdUrl:String = baseApiUrl + "ad/new_ad"
    @JvmField
    val popularActivitiesUrl:String = baseApiUrl + "home/popular_activities"
    @JvmField
    val taskCountDownUrl:String = baseApiUrl + "task/get_task_count_down_info"
    @JvmField
    var offlineCoinInfoUrl:String = baseApiUrl + "receive/offline_coin_info"
    @JvmField
    val taskInfoUrl:String = baseApiUrl + "task/get_task_info"
    @JvmField
    val topEntryUrl:String = baseApiUrl + "home/top_entry"
    @JvmField
    val dlWinCashUrl:String = baseApiUrl + "home/dl_win_cash"
    @JvmField
    val receiveCoinByTaskUrl:String = baseApiUrl + "task/recive_coin_by_task"
    @JvmField
    val redPackageRainUrl:String = baseApiUrl + "receive/red_package_rain_info"
    @JvmField
    val checkRandomCoinUrl:String = baseApiUrl + "receive/check_random_coin_info"
    @JvmField
    val homeCfgUrl:String = baseApiUrl + "home/get_home_cfg"
    @JvmField
    val randomCoinUrl:String = baseApiUrl + "receive/get_random_coin_info"
    @JvmStatic
    fun getHomeInitUrl(): String = homeInitUrl

    /**
     * Getters return the current field; most fields are var, but reassigning a base does not
     * rebuild the URLs already derived from it.
     */
    fun getSetNicknameUrl(): String = setNicknameUrl

    fun getNewUserRewardTipUrl(): String = newUserRewardTipUrl

    fun getDynamicLoginUrl(): String = dynamicLoginUrl

    fun getClipBoardUrl(): String = clipBoardUrl
    /**
     * 广告奖励
     */
    fun getAdAwardsUrl():String{
        return adAwardsUrl
    }

    /**
     * 奖励
     */
    fun getAwardsUrl():String{
        return awardsUrl
    }

    fun getLuckUrl():String{
        return luckUrl
    }

    fun getRedPackageRainUrl():String{
        return redPackageRainUrl
    }

    fun getStageUrl():String{
        return stageUrl
    }

    fun getStepExchangeUrl(): String = stepExchangeUrl

    fun getSmsVerifyCodeUrl(): String = smsVerifyCodeUrl

    fun getTaskAdAwardsUrl(): String = taskAdAwardsUrl

    fun getReceiveCoinByTaskUrl(): String = receiveCoinByTaskUrl

    fun getTaskInfoUrl(): String = taskInfoUrl

    fun getTopEntryUrl(): String = topEntryUrl

    fun getAdStatisticUrl(): String = adStatisticUrl

    fun getReportStepsUrl(): String = reportStepsUrl

    fun getPrizeWheelUrl(): String = prizeWheelUrl

    fun getExtConnectCallbackUrl(): String = extConnectCallbackUrl

    fun getAdBaseUrl(): String = adBaseUrl

    fun getBodyExerciseUrl(): String = bodyExerciseUrl

    fun getCheckRandomCoinUrl(): String = checkRandomCoinUrl

    fun getPermanentNotificationClickUrl(): String = clickPermanentNotificationUrl

    fun getCompleteTaskUrl(): String = completeTaskUrl

    fun getTaskUrl(): String = taskUrl

    fun getDlWinCashUrl(): String = dlWinCashUrl

    fun getNewAdUrl(): String = newAdUrl

    fun getPermanentNotificationBarUrl(): String = permanentNotificationBarUrl

    fun getPopularActivitiesUrl(): String = popularActivitiesUrl

    fun getRandomCoinUrl(): String = randomCoinUrl

    fun getServiceTimeUrl():String = serviceTimeUrl

    fun getLoggedInCfgUrl():String = loggedInCfgUrl

    fun getTaskCountDownUrl():String = taskCountDownUrl

    fun getExtractTaskUrl(): String = extractTaskUrl

    fun getGuestLoginUrl(): String = guestLoginUrl

    fun getPrivacyAgreementUrl(): String = privacyAgreementUrl

    fun getServiceAgreementUrl(): String = serviceAgreementUrl

    fun getOfflineCoinInfoUrl(): String = offlineCoinInfoUrl

    fun getHomeInitCfgUrl():String = homeInitCfgUrl

    fun getHomeCfgUrl():String = homeCfgUrl

    fun getLast7StepsUrl(): String = last7StepsUrl

    fun getLogoutUrl(): String = logoutUrl

    fun getWebBaseUrl(): String = webBaseUrl

    fun getUserCenterIndexUrl(): String = userCenterIndexUrl

    /**
     * Saves under HTTP_HOST_TYPE; nothing here recomputes the URLs already built in this process.
     */
    fun setHttpHostType(type: Int) {
        val preferences = SimplePref(AppInit.context, "develop_info")
        preferences.putInt("HTTP_HOST_TYPE", type)
    }

    /**
     * A fresh SimplePref is opened on each call, and 2 is returned when nothing was saved.
     */
    fun getHttpHostType(): Int {
        val preferences = SimplePref(AppInit.context, "develop_info")
        return preferences.getInt("HTTP_HOST_TYPE", 2)
    }

    /**
     * flag 1 selects the web host, 2 the ad host, and any other value, such as the 0 used for
     * baseApiUrl, the API host. For example, type 1 with flag 0 returns the same API host as type
     * 0.
     */
    fun buildBaseUrl(flag:Int): String {
        val type = getHttpHostType()
        if (type == 0) {
            return if (flag == 1) {
                "http://m.rd.stepapp.example/"
            } else if (flag == 2) {
                "http://adxapi.rd.adnetwork.example/"
            } else {
                "http://api.rd.stepapp.example/"
            }
        }

        // Type 1 matches type 0 for the web and API hosts and differs only in the ad host.
        if (type == 1) {
            return if (flag == 1) {
                "http://m.rd.stepapp.example/"
            } else if (flag == 2) {
                "http://adxapi.st.adnetwork.example/"
            } else {
                "http://api.rd.stepapp.example/"
            }
        }

        // Type 2, the default, and any unrecognised type end on the same hosts: HTTPS web and API,
        // plain HTTP ad.
        return if (type == 2) {
            if (flag == 1) {
                "https://m.stepapp.example/"
            } else if (flag == 2) {
                "http://adxapi.adnetwork.example/"
            } else {
                "https://api.stepapp.example/"
            }
        } else if (flag == 1) {
            "https://m.stepapp.example/"
        } else if (flag == 2) {
            "http://adxapi.adnetwork.example/"
        } else {
            "https://api.stepapp.example/"
        }
    }
}
