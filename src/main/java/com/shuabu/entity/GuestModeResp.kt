package com.shuabu.entity

/** Guest login reply: status tells whether the server made a guest account. */
class GuestModeResp(val status: Boolean = false, val content: LoginUser = LoginUser())

/** The signed-in user and the tokens the app sends with each request. */
class LoginUser(
    val uid: String = "",
    val nickname: String = "",
    val referer_site: String = "",
    val is_register: Int = 0,
    val access_token: String = "",
    val refresh_token: String = ""
)
