package app.template.download

import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import tv.athena.core.axis.Axis

/**
 * 背景视频组件下载对象
 */
class SydeZoVideoDownloadTask(extData: SydeZoVideo) : BaseDownloadTask2<SydeZoVideo>(extData) {

    init {
        // The path is fixed at construction from id, folder and url. Without the service it stays
        // empty.
        setPath(Axis.getService(ComponentDownloadService::class.java)?.createPath(extData.id, getFolderName(), getUrl2()) ?: "")
    }

    override fun getId2(): Long = getExtData().id

    /**
     * A null url is replaced by an empty string.
     */
    override fun getUrl2(): String = getExtData().url ?: ""

    /**
     * getFolderName() 拼接下载路径在磁盘中的子路径
     */
    fun getFolderName() = "bg"
}
