/*
 * Carries countdown fields for a task type; count_down_time defaults to 0 and isDisable to false.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class ActivityTimeResponse : BaseRsp() {
    var count_down_time = 0
    var count_down_status: String? = null
    var count_down_toast: String? = null
    var task_type: String? = null
    var isDisable = false
}
