package com.jm.shuabu.api.util

/** The statistics endpoint answers no data of its own. */
class AdvStatisticsResult
