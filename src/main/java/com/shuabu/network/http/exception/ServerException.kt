package com.shuabu.network.http.exception

/**
 * A failed request: the server's non-zero code and message, or a client code (-11 no network).
 */
class ServerException(val exceptionCode: Int, val exceptionMsg: String?) : Exception("$exceptionCode: $exceptionMsg")
