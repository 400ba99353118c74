/*
 * Carries coin reward settings as mutable fields on a BaseRsp response. Text fields default to
 * empty, coin defaults to "0" and the integer flags default to 1.
 */
package com.jm.reward

import com.shuabu.network.http.BaseRsp

class CoinRewardConfig : BaseRsp() {
    var icon = "https://static.example/images/reward_icon.png"
    var button_text = ""
    var cancel_text = ""
    var msg = ""
    var enable_close = 1
    var ad_scene = ""

    var type = ""
    var uuid = ""
    var coin = "0"
    var callback = ""
    var need_quest_api = 1
    var need_callback = 1
    var cancelCallback = ""
    var closeCallback = ""
}
