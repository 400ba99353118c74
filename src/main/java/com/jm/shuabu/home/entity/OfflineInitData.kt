/*
 * Period time, coin count, max times and a tip, all kept as strings.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class OfflineInitData : BaseRsp() {
    var period_time:String = ""
    var period_coin_num:String = ""
    var period_max_times:String = ""
    var text_tip:String = ""
}
