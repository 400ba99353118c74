package com.common.biz.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.adv.AdvApi
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.reward.CoinRewardConfig
import com.jm.shuabu.home.entity.DoudiConfigResp
import com.jm.shuabu.home.entity.DoudiInfo
import com.shuabu.network.http.Response

/**
 * The lucky coins of positions 1 to 3: the server switch (Store), whether each position is wanted,
 * the delay before a position shows again, and the coin's info and claim.
 */
class DoudiViewModel {

    private val handler = Handler(Looper.getMainLooper())
    private val wanted = HashMap<Int, Boolean>()
    /** Per position, the elapsedRealtime at which its delay ends. */
    private val dueAt = HashMap<Int, Long>()

    /** Asks whether the coins are allowed; when they are, asks each position to show. */
    fun load() {
        HttpClient.get(ApiUrls.getCheckRandomCoinUrl(), object : ResponseCallback<DoudiConfigResp>() {
            override fun onSuccess(response: Response<DoudiConfigResp>) {
                val show = response.data?.show == "1"
                Store.getInstance().setStatus(if (show) 1 else 0)
                if (show) (1..3).forEach { LiveEventBus.get<Int>("show_doudi_coin").post(it) }
            }
        })
    }

    /** Allowed by the server, a coin position, and not waiting out a delay. */
    fun canShow(pos: Int): Boolean =
        Store.getInstance().getStatus() == 1 && pos in 1..3 && (dueAt[pos] ?: 0L) <= SystemClock.elapsedRealtime()

    fun setDelayed(pos: Int, delayed: Boolean) {
        wanted[pos] = delayed
    }

    fun hasDelayTask(pos: Int): Boolean = dueAt.containsKey(pos)

    fun isTimeUp(pos: Int): Boolean = dueAt[pos]?.let { SystemClock.elapsedRealtime() >= it } ?: false

    /** Shows the position again once its delay ends (at once the first time), if it is still wanted. */
    fun postDelay(pos: Int) {
        val delay = if (dueAt.containsKey(pos)) DELAY_MS else 0L
        dueAt[pos] = SystemClock.elapsedRealtime() + delay
        handler.postDelayed({
            if (wanted[pos] == true) LiveEventBus.get<Int>("show_doudi_coin").post(pos)
        }, delay)
    }

    fun delayTask(task: () -> Unit) = task()

    fun fetchInfo(block: (DoudiInfo?) -> Unit) {
        HttpClient.get(ApiUrls.getRandomCoinUrl(), object : ResponseCallback<DoudiInfo>() {
            override fun onSuccess(response: Response<DoudiInfo>) = block(response.data)
        })
    }

    fun claimReward(coin: String, uuid: String, block: (CoinRewardConfig?) -> Unit) {
        val params = hashMapOf("expect_gold" to coin, "type" to AdvApi.randomReward, "current_tag" to uuid)
        HttpClient.post(ApiUrls.getAwardsUrl(), params, object : ResponseCallback<CoinRewardConfig>() {
            override fun onSuccess(response: Response<CoinRewardConfig>) = block(response.data)
        })
    }

    /** Status 1 while the server allows the lucky coins. */
    class Store private constructor() {
        @Volatile
        private var status = 0

        fun getStatus(): Int = status

        fun setStatus(value: Int) {
            status = value
        }

        companion object {
            private val store = Store()

            @JvmStatic
            fun getInstance(): Store = store
        }
    }

    companion object {
        const val DELAY_MS = 30_000L
    }
}
