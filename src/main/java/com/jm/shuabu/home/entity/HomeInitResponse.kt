/*
 * Flag and coin as strings, plus a nullable ReceiveResponse.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class HomeInitResponse : BaseRsp() {
    var flag: String = ""
    var coin: String = ""
    var receive: ReceiveResponse? = null
}
