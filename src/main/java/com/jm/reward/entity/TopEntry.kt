package com.jm.reward.entity

import com.shuabu.network.http.BaseRsp

/** The home's top entry reply. */
class TopEntry : BaseRsp()
