package app.template.download

/**
 * 组件下载的对象基类
 */
abstract class BaseDownloadTask2<T>(private var extData: T) {
    private var path: String = ""
    private var progress = 0f

    companion object {}

    /**
     * 要下载的裸资源的id
     */
    abstract fun getId2(): Long

    /**
     * 要下载的裸资源的url
     */
    abstract fun getUrl2(): String

    fun getExtData(): T {
        return extData
    }

    fun getPath(): String {
        return path
    }

    fun setPath(path: String) {
        this.path = path
    }

    fun getProgress(): Float {
        return progress
    }

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    fun setStatus(status: Int) {
        //空实现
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
}
