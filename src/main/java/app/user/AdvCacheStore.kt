package app.user

/**
 * Ad data and reward data kept in memory for the pages that show them later.
 */
object AdvCacheStore {
    private val cache = HashMap<String, Any?>()

    @Synchronized
    fun get(key: String): Any? = cache[key]

    @Synchronized
    fun put(key: String, value: Any?) {
        cache[key] = value
    }
}
