package app.net.model

import com.shuabu.network.http.BaseRsp

/**
 * 请求客户端出错
 */
class ClientApiError(code: Int, reason: String, rsp: BaseRsp?) : ApiError(code, reason, rsp)
