/*
 * Name, icon and url strings, each defaulting to empty.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class HomeCenterBanner : BaseRsp() {
    var name: String = ""
    var icon: String = ""
    var url: String = ""
}
