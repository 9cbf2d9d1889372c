package app.template.download

/**
 * 组件下载的对象基类
 */
abstract class BaseDownloadTask2<T>(private var extData: T) {
    var path: String = ""
    var progress = 0f

    /** The download state the manager last set (0 started, 1 done, or the downloader's status). */
    var status = 0

    companion object {}

    /**
     * 要下载的裸资源的id
     */
    abstract val id2: Long

    /**
     * 要下载的裸资源的url
     */
    abstract val url2: String

    fun getExtData(): T {
        return extData
    }

    /**
     * Equality uses only the class and path. Same-class tasks with equal paths are equal whatever
     * their id, url or extData.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseDownloadTask2<*>

        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
