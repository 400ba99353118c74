/*
 * Applies a lucky-coin refresh response to HomeViewModel. On success it stores the data in
 * luckGoldInfo and in the limit or times field chosen by type. It stops the foreground timer when
 * is_refresh is 0, then broadcasts the data. Failure is only logged.
 */
package com.jm.shuabu.home

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.home.entity.LuckGoldResponse
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException

import app.net.api.callback.ResponseCallback
import app.core.log.ErrorReporter
import com.shuabu.ui.BaseViewModel

class LuckGoldCallback(
        owner: BaseViewModel,
        private val model: HomeViewModel,
        private val type: String
) : ResponseCallback<LuckGoldResponse>(owner) {

    override fun onSuccess(response: Response<LuckGoldResponse>) {
        model.apply {
            luckGoldInfo = response.data

            // Any type other than "limit" updates the duration-based info.
            if (type == "limit") {
                luckLimitInfo = response.data
            } else {
                luckTimesInfo = response.data
            }

            // A null response leaves is_refresh null, so the foreground timer keeps running.
            if (luckGoldInfo?.is_refresh == 0) {
                // 停止前台时长记录
                stopForegroundTimer()
            }

            LiveEventBus.get<LuckGoldResponse?>(LuckGoldResponse::class.java.simpleName).post(response.data)

            ErrorReporter.log("home", "刷新幸运金币成功!!!!!")
        }
    }

    override fun onFailure(exception: ServerException) {
        ErrorReporter.log("home", "刷新幸运金币失败!!!!!")
    }

}
