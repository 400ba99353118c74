package com.shuabu.network.http

import java.io.Serializable

/**
 * Base of the entities that arrive as a reply's data.
 */
open class BaseRsp : Serializable
