/*
 * Carries the current and next tags, three expected gold amounts as strings, and integer next_*
 * values. Refresh appears twice, as the Boolean need_background_refresh and the Int is_refresh.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class LuckGoldResponse : BaseRsp() {
    var type: String = ""
    var current_tag: String = ""
    var next_tag: String = ""
    var next_times_num: Int = 0
    var next_min_background_time: Int = 0
    var need_background_refresh: Boolean = false
    var is_refresh: Int = 0
    var expect_gold_1: String = ""
    var expect_gold_2: String = ""
    var expect_gold_3: String = ""
    var next_min_limit_num: Int = 0
    var next_max_limit_num: Int = 0
}
