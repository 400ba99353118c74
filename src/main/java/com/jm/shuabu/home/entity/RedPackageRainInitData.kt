/*
 * Holds a response with an optional nested Cnf block of string settings and an enabled flag.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp

class RedPackageRainInitData : BaseRsp() {

    var cnf: Cnf? = null

    class Cnf: BaseRsp() {
        var id: String? = null
        var txt: String? = null
        var icon: String? = null
        var task_type: String? = null
        var jump_url: String? = null
        /**
         * Stays false unless a value is set.
         */
        var enabled: Boolean = false
    }

}
