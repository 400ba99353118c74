package app.stepcounter.report

/** Walking figures derived from a step count: a 0.7 m stride and 100 steps a minute. */
object StepUnits {
    /** Metres walked. */
    fun distance(steps: Long): Double = steps * 0.7

    /** Whole minutes walked. */
    fun time(steps: Long): Long = steps / 100
}
