/*
 * Holds a code and exercise figures as public fields with explicit getters; @JvmField keeps
 * generated accessors from clashing with them.
 */
package app.net.model

class ExerciseStats(code:Int = 0, distance:String = "", calorie:String = "", duration:String? = "", unit:String? = ""){
    @JvmField
    var code:Int = code

    @JvmField
    var distance:String = distance

    @JvmField
    var calorie:String = calorie

    @JvmField
    var duration:String? = duration

    @JvmField
    var unit:String? = unit

    fun getCalorie():String = calorie

    fun getDistance():String = distance

    fun getDuration():String? = duration

    fun getUnit():String? = unit

    fun getCode():Int = code
}
