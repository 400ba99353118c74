/*
 * Holds one string field, show, which defaults to empty.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class DoudiConfigResp : BaseRsp() {
    var show:String = "" // 是否展示
}
