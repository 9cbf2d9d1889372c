// Stand-in for base.shared.download.core.RequestResult of the maker's download library (no registry
// serves it): one event of a file download. state 0 = progress, 1 = finished, anything else = failed.
package base.shared.download.core

class RequestResult<T>(
    val filePath: String?,
    val url: String?,
    val state: Int,
    val downloadedSize: Long,
    val totalSize: Long,
    val error: Throwable? = null
) {
    /** Fraction downloaded, 0 when the total is unknown. */
    val progress: Float
        get() = if (totalSize <= 0) 0f else downloadedSize * 1.0f / totalSize

    override fun toString(): String =
        "RequestResult(url=$url, filePath=$filePath, state=$state, $downloadedSize/$totalSize, error=$error)"
}
