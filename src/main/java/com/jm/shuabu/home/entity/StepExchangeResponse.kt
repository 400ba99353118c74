/*
 * Holds a step-exchange response whose fields default to empty strings or zero; ad_title through
 * ad_button_text each pair with a plain field of the same name.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class StepExchangeResponse:BaseRsp() {
    var type:String=""
    var current_tag:String=""
    var next_tag:String=""
    var is_refresh:Int=0
    var next_step_num:Int=0
    var title: String = ""
    var subtitle: String = ""
    var msg_prefix: String = ""
    var msg_suffix: String = ""
    var button_text: String = ""
    /**
     * An Int flag that defaults to zero, not a Boolean.
     */
    var is_ad: Int = 0
    var ad_title: String = ""
    var ad_subtitle: String = ""
    var ad_msg_prefix: String = ""
    var ad_msg_suffix: String = ""
    var ad_button_text: String = ""
    var expect_gold: String = ""
    var next_times:Int=0
    /**
     * A String here, unlike the Int steps field in StageResponse.
     */
    var steps: String = ""
    var ad_scene:String=""
}
