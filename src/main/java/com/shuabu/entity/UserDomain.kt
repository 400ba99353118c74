package com.shuabu.entity

/**
 * The user centre's reply (UserCenter/Index), also kept by UserManager as the stored user.
 */
class UserDomain {
    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var is_login: Boolean = false
    var notice: String? = null
    var slogan: String? = null
    var invite_code: String? = null
    var coin: Domain? = null
    var balance: Domain? = null
    var panels: List<Panel>? = null
    var sex: String? = null
    var age: String? = null
    var weight: String? = null
    var height: String? = null
    var step_target: Int = 0

    /** An amount shown on the mine tab and the page its tap opens. */
    class Domain {
        var amount: String? = null
        var url: String = ""
    }

    /** One entry of the mine tab's panel list. */
    class Panel {
        var txt: String = ""
        var icon: String = ""
        var url: String = ""
    }
}
