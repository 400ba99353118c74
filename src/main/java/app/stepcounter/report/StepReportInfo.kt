/*
 * One upload request; needReport forces it past the reported-steps rule and notifies.
 */
package app.stepcounter.report

class StepReportInfo(
    val walkSteps: Int,
    val needReport: Boolean
)
