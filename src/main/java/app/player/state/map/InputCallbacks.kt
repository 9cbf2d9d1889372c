/*
 * Keeps registries of listeners keyed by input id, one map for each kind of value delivered: path,
 * string, range, selection index, video source, edited media and backspace events. Every add
 * method hands its map to the shared generic addCallback, which files one listener under each
 * given id. Every get method reads through getCallbacks, which returns a copy of the list for one
 * id. No removal method exists, and the maps are plain mutable maps without synchronization.
 */
package app.player.state.map

/**
 * 维护了数个String-Consumer映射关系(Map)。
 */
class InputCallbacks {
    /**
     * Path and string listeners share the value type Consumer<String> but sit in separate maps, so
     * a listener registered as one kind is never returned by the other kind's getter.
     */
    private val inputPathCallbacks: MutableMap<String, MutableList<Consumer<String>>> = mutableMapOf()
    private val inputStringCallbacks: MutableMap<String, MutableList<Consumer<String>>> = mutableMapOf()
    private val inputRangeCallbacks: MutableMap<String, MutableList<Consumer<Range>>> = mutableMapOf()
    private val inputSelectCallbacks: MutableMap<String, MutableList<Consumer<Int>>> = mutableMapOf()
    private val inputVideoCallbacks: MutableMap<String, MutableList<Consumer<VideoInputDataSource.VideoSource>>> = mutableMapOf()
    /**
     * 单个媒体编辑回调
     */
    private val inputEditItemCallbacks: MutableMap<String, MutableList<Consumer<EditMedia>>> = mutableMapOf()
    /**
     * 回删操作触发事件
     */
    private val inputBackSpaceCallbacks: MutableMap<String, MutableList<Runnable>> = mutableMapOf()

    /**
     * The callback is stored under each listed id; with no ids nothing is stored.
     */
    fun addInputPathCallback(callback: Consumer<String>, vararg inputIds: String) {
        addCallback(callback, inputPathCallbacks, *inputIds)
    }

    fun addInputStringCallback(callback: Consumer<String>, vararg inputIds: String) {
        addCallback(callback, inputStringCallbacks, *inputIds)
    }

    fun addInputRangeCallback(callback: Consumer<Range>, vararg inputIds: String) {
        addCallback(callback, inputRangeCallbacks, *inputIds)
    }

    fun addInputSelectCallback(callback: Consumer<Int>, vararg inputIds: String) {
        addCallback(callback, inputSelectCallbacks, *inputIds)
    }

    fun addInputVideoCallback(callback: Consumer<VideoInputDataSource.VideoSource>, vararg inputIds: String) {
        addCallback(callback, inputVideoCallbacks, *inputIds)
    }

    fun addInputEditItemCallback(callback: Consumer<EditMedia>, vararg inputIds: String){
        addCallback(callback, inputEditItemCallbacks, *inputIds)
    }

    fun addInputBackSpaceCallback(callback: Runnable, vararg inputIds: String){
        addCallback(callback, inputBackSpaceCallbacks, *inputIds)
    }

    private fun <T> addCallback(
        callback: T,
        callbackMap: MutableMap<String, MutableList<T>>,
        vararg inputIds: String
    ) {
        // Registration order is kept per id and duplicates are not filtered, so adding the same
        // callback twice under one id puts it twice in the returned list.
        for (inputId in inputIds) {
            var list = callbackMap[inputId]
            // This is the first listener for the id, so the new list is stored in the map before
            // appending; later adds for the id then reach the same list.
            if (list == null) {
                list = mutableListOf()
                callbackMap[inputId] = list
            }
            list.add(callback)
        }
    }

    fun getInputPathCallbacks(inputId: String): List<Consumer<String>> {
        return getCallbacks<String>(inputId, inputPathCallbacks)
    }

    fun getInputStringCallbacks(inputId: String): List<Consumer<String>> {
        return getCallbacks<String>(inputId, inputStringCallbacks)
    }

    fun getInputRangeCallbacks(inputId: String): List<Consumer<Range>> {
        return getCallbacks<Range>(inputId, inputRangeCallbacks)
    }

    fun getInputSelectCallbacks(inputId: String): List<Consumer<Int>> {
        return getCallbacks<Int>(inputId, inputSelectCallbacks)
    }

    fun getInputVideoCallbacks(inputId: String): List<Consumer<VideoInputDataSource.VideoSource>> {
        return getCallbacks<VideoInputDataSource.VideoSource>(inputId, inputVideoCallbacks)
    }

    fun getInputEditItemCallbacks(inputId: String) = getCallbacks<EditMedia>(inputId, inputEditItemCallbacks)
    fun getInputBackSpaceCallbacks(inputId: String) = getCallbacks<Runnable>(inputId, inputBackSpaceCallbacks)

    /**
     * An unknown id yields an empty list, and a known id yields a new copy, so later registrations
     * do not change a list already returned and callers cannot alter the stored one through it.
     */
    private fun <T> getCallbacks(inputId: String, callbackMap: Map<String, MutableList<T>>): List<T> {
        return (callbackMap[inputId] ?: listOf<T>()).toMutableList()
    }
}
