/*
 * Gives a coin amount, position and uuid, plus an optional nested PopResp with message, button and
 * cancel texts and an ad scene.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class DoudiInfo : BaseRsp() {
    var show: Int = 1 // 是否展示
    var coin: Int = 0 // 金币
    var position: Int = 0 // 位置
    var curr_uuid: String = "" // uuid
    var pop: PopResp? = null

    class PopResp : BaseRsp() {
        var msg: String = "恭喜活动幸运金币礼包"
        var botton_txt: String = "看视频领取"
        var cancel_txt: String = "残忍拒绝"
        var ad_scene: String = ""
    }
}
