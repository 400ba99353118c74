package com.shuabu.network.http

/**
 * One server reply: {"code": 0, "message": "...", "data": {...}}; code 0 is success.
 */
class Response<T>(var code: Int, var message: String?, var data: T?) {
    fun isApiSuccess() = code == 0
}
