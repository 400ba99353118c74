/*
 * Raffle entry with name, button name, image and ad scene; type defaults to -1.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class RaffleInfo : BaseRsp() {
    var type: Int = -1
    var name: String = ""
    var button_name: String = "" // 按钮名称
    var img: String = ""
    var ad_scene: String = ""
}
