/*
 * Keeps values by id in one process-wide map; putting null leaves any earlier value unchanged.
 */
package f.s.cache

object ValueCache {
    private val values = HashMap<String, Any>()

    fun put(id: String, value: Any?) {
        value?.let {
            values[id] = it
        }
    }

    fun get(id: String): Any? {
        return values[id]
    }

    fun remove(id: String) {
        values.remove(id)
    }
}
