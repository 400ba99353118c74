/*
 * Every field is a nullable string defaulting to null, including numeric-looking ones such as
 * count_down_time, coin and ex_min_coin, so callers must null-check and parse them.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class ExtractTaskTypeResponse : BaseRsp() {
    var ord: String? = null
    var task_type: String? = null
    var status: String? = null
    var count_down_time: String? = null
    var count_down_status: String? = null
    var count_down_toast: String? = null
    var coin: String? = null
    var ad_scene: String? = null
    var coin_uuid: String? = null
    var task_id: String? = null
    var ex_min_coin: String? = null
    var ex_max_coin: String? = null
    var ex_ad_scene: String? = null
}
