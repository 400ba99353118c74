/*
 * Keeps a task type string in a mutable public field.
 */
package app.net.model

class TaskType(taskType:String) {
    @JvmField
    var taskType:String = taskType

    fun getTaskType():String = taskType
}
