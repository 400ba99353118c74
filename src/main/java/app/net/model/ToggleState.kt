/*
 * Holds a mutable enabled flag, true unless the constructor is given false.
 */
package app.net.model

class ToggleState(enabled:Boolean = true){
    @JvmField var enabled:Boolean = enabled

    fun getEnabled():Boolean{
       return enabled
    }
}
