package com.jm.shuabu.mine.entity

/** One day of the step list: date as yyyyMMdd and its steps. */
class StepDomain {
    var date: String = ""
    var walk_steps: Int = 0
}
