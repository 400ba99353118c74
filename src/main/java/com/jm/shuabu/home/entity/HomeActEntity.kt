/*
 * One home activity entry: name, icon, url and an animation flag.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class HomeActEntity : BaseRsp() {
    var name: String = ""
    var have_animation: Boolean = false
    var icon: String = ""
    var url: String = ""
}
