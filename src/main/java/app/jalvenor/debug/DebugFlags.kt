/*
 * Process-wide debug switches, exposed to Java callers as static fields.
 */
package app.jalvenor.debug

object DebugFlags {
    @JvmField
    var debugOpen = false

    @JvmField
    var deviceId: String? = null
}
