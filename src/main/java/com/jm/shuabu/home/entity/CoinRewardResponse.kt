/*
 * Describes a coin reward through a flat set of fields: message, button and double-tag texts
 * appear twice, once plain and once with an ad_ prefix. Every field defaults to an empty string or
 * 0, so none is null.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class CoinRewardResponse : BaseRsp() {
    var type: String = ""
    var coin_uuid: String = ""
    var current_tag: String = ""
    var luck_expect_gold: String = ""
    var reward_type: Int = 0
    var msg_prefix: String = ""
    var msg_suffix: String = ""
    var button_text: String = ""
    var button_double_tag: String = ""
    var is_ad: Int = 0
    var ad_scene: String = ""
    var ad_msg_prefix: String ="" //广告前
    var ad_msg_suffix: String ="" //广告后
    var ad_button_text: String ="" //广告
    var ad_button_double_tag: String ="" //广告翻倍标识
    var ad_expect_gold: String ="" //领取翻倍后的金额
    var total_gold: String =""
    var amount: String = "" //奖励的金币数
    var cancel_txt: String = "" // 取消按钮的文字
    var jump_adv_type: String = ""//跳转广告类型
    var dialog_type: String = "" //弹框类型
}
