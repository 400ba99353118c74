/*
 * Runs handle at construction when a non-null ApiError is given.
 */
package app.net.model

class ErrorHandler(error: ApiError? = null) {

    init {
        error?.let { handle(it) }
    }

    fun handle(error: ApiError) {
    }
}
