/*
 * Holds a response of optional sections; every field defaults to null, so readers must null-check
 * each.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class ReceiveResponse:BaseRsp() {
    var stage_info:StageResponse?=null
    var stage_dist:ArrayList<Int>?=null
    var luck_limit_info: LuckGoldResponse? =null
    var luck_times_info: LuckGoldResponse? =null
    var step_exchange_info: StepExchangeResponse? =null

}
