package app.net.model

import com.shuabu.network.http.BaseRsp

/**
 * 公共请求错误
 */
open class ApiError internal constructor(code: Int, reason: String, rsp: BaseRsp?) {

}
