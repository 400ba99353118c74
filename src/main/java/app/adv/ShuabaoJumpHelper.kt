/*
 * Decides, on each check, whether to run block to show a diversion ad, and does so only while
 * package "com.jm.video" is not installed. A play count kept in preferences drives the choice. The
 * first trigger comes when the count reaches first_import_sbao_video minus one. After that, a
 * trigger comes each time the count is a nonzero multiple of spacing_import_sbao_video. Every
 * trigger resets the count, and every non-trigger increments it.
 */
package app.adv

import app.boot.AppInit
import com.shuabu.tool.DeviceUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.PrefsManager

object ShuabaoJumpHelper {

    fun checkJumpToShuabao(block: () -> Unit) {
        LogUtil.log("adv", " 检查是否需要跳转刷宝导流广告")
        if (!DeviceUtil.isAppInstalled(AppInit.context, "com.jm.video")) {
            val adPlayCount = getAdPlayCount()
            val spacingImportSbaoVideo = getSpacingImportCount()
            val firstImportSbaoVideo = getFirstImportCount()
            LogUtil.log("adv", "count:$adPlayCount  spacing_import_sbao_video:$spacingImportSbaoVideo  first_import_sbao_video:$firstImportSbaoVideo")
            // Example: with first_import 3, the checks at counts 0 and 1 only increment, and the
            // check at count 2 sets the flag, resets the count and runs block. With first_import 0
            // this branch never fires.
            if (isFirstPlayShuabao() && adPlayCount == firstImportSbaoVideo - 1) {
                LogUtil.log("adv", "首次需要跳入到刷宝导流广告")
                markFirstPlayShuabao()
                resetAdPlayCount()
                block.invoke()
            } else if (spacingImportSbaoVideo > 0 && adPlayCount % spacingImportSbaoVideo == 0 && adPlayCount != 0) {
                LogUtil.log("adv", "本次需要跳入到刷宝导流广告")
                resetAdPlayCount()
                block.invoke()
            } else {
                LogUtil.log("adv", "本次不进入导流广告")
                // The count grows only on checks that do not trigger.
                incrementAdPlayCount()
            }
        } else {
            // When the app is installed, the count is left unchanged.
            LogUtil.log("adv", "已安装刷宝，不需要导流")
        }
    }

    fun getFirstImportCount(): Int {
        return PrefsManager.get(AppInit.context).getInt("first_import_sbao_video", 0)
    }

    fun getAdPlayCount(): Int {
        return PrefsManager.get(AppInit.context).getInt("ADV_PLAY_COUNT", 0)
    }

    fun getSpacingImportCount(): Int {
        return PrefsManager.get(AppInit.context).getInt("spacing_import_sbao_video", 0)
    }

    fun resetAdPlayCount() {
        setAdPlayCount(0)
    }

    fun setAdPlayCount(count: Int) {
        PrefsManager.get(AppInit.context).putInt("ADV_PLAY_COUNT", count)
    }

    fun incrementAdPlayCount() {
        setAdPlayCount(getAdPlayCount() + 1)
    }

    fun isFirstPlayShuabao(): Boolean {
        // A missing or empty flag means the first diversion has not happened yet.
        // markFirstPlayShuabao sets it to "1" for good.
        return PrefsManager.get(AppInit.context).getString("FIRST_PLAY_SHUABAO_VIDEO_FLAG","").isNullOrEmpty()
    }

    fun markFirstPlayShuabao() {
        PrefsManager.get(AppInit.context).putString("FIRST_PLAY_SHUABAO_VIDEO_FLAG","1")
    }
}
