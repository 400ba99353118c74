package com.shuabu.stepCounter.http.resp

import com.shuabu.network.http.BaseRsp

/** The data of a step report reply. */
class StepsReportResp : BaseRsp()
