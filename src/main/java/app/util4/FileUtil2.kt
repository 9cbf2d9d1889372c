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

    /**
     * Whether the process-wide runtime services are enabled: only in the app's main process, whose
     * name is the package name.
     */
    @JvmStatic
    fun computeEnabled(processName: String?, packageName: String?): Boolean =
        !isEmpty(processName) && processName == packageName
}
