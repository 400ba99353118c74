package com.jm.shuabu.mine.entity

/** One bar: its label, its value and the value that fills it. */
class HistogramData(val label: String, val value: Int, val target: Int)
