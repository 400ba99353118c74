/*
 * Holds a stage response whose fields default to empty strings or zero rather than null.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class StageResponse:BaseRsp() {
    var current_tag:String=""
    var next_tag:String=""
    var msg:String=""
    var next_step_num:Int= 0
    var button_text:String=""
    var button_toast:String=""
    var expect_gold: String=""
    var is_refresh:Int=0
    var msg_suffix: String=""
    var steps:Int=0
    /**
     * Read-only in Kotlin, unlike every other field in this class.
     */
    val type: String = ""
    var msg_prefix:String=""
}
