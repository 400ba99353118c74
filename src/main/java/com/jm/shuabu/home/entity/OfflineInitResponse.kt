/*
 * Offline coin count, scope time, type, and nullable OfflineInitData in cnf.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class OfflineInitResponse : BaseRsp() {
    var offline_coin_num:String = ""
    var scope_time:String = ""
    var type:String = ""
    var cnf:OfflineInitData? = null
}
