package app.net.model

import com.shuabu.network.http.BaseRsp

/**
 * 请求服务器出错
 */
class ServerApiError(code: Int, reason: String, rsp: BaseRsp?) : ApiError(code, reason, rsp)
