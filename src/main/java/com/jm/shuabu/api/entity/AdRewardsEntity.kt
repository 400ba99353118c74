package com.jm.shuabu.api.entity

import com.shuabu.network.http.BaseRsp

/** An ad reward reply: the message to show. */
class AdRewardsEntity : BaseRsp() {
    var msg: String? = null
}
