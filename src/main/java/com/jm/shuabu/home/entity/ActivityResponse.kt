/*
 * Holds three optional activity entries that share one ActivityItem shape; any of them may be
 * null.
 */
package com.jm.shuabu.home.entity

import com.google.gson.annotations.SerializedName
import com.shuabu.network.http.BaseRsp

class ActivityResponse : BaseRsp() {
    class ActivityItem : BaseRsp() {
        var img: String? = null
        var title: String? = null
        var button_text: String? = null
        var button_color: String? = null
        /**
         * The JSON key button_text_color is read into text_color, so renaming this property does
         * not change the key.
         */
        @SerializedName("button_text_color")
        var text_color: String? = null
        var app_scheme: String? = null
        var task_type:String? = null
    }

    var crazy_dot: ActivityItem? = null
    var red_package_rain: ActivityItem? = null
    var lottery_popup: ActivityItem? = null
}
