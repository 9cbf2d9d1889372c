package app.util4

/**
 * Emptiness checks for strings, paths, collections and arrays.
 */
object FileUtil2 {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    @JvmStatic
    fun isEmptyPath(path: CharSequence?): Boolean = isBlank(path)

    @JvmStatic
    fun <T> isEmptyArray(array: Array<T>?): Boolean = array == null || array.isEmpty()
}
