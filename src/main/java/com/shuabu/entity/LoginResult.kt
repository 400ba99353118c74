package com.shuabu.entity

/** Posted on "login": whether the user is now logged in, and what asked for it. */
class LoginResult(val isLogin: Boolean, val extra: String = "")
