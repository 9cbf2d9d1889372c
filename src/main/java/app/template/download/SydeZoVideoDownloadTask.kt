/*
 * Wraps a SydeZoVideo as a download task whose id and url come from the video.
 */
package app.template.download

import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import tv.athena.core.axis.Axis

/**
 * 背景视频组件下载对象
 */
class SydeZoVideoDownloadTask(extData: SydeZoVideo) : BaseDownloadTask2<SydeZoVideo>(extData) {

    init {
        // url2 works here because the superclass has already stored extData; without a download
        // service the path is empty.
        path = (Axis.getService(ComponentDownloadService::class.java)?.createPath(extData.id, getFolderName(), url2) ?: "")
    }

    override val id2: Long get() = getExtData().id

    override val url2: String get() = getExtData().url ?: ""

    /**
     * getFolderName() 拼接下载路径在磁盘中的子路径
     */
    fun getFolderName() = "bg"
}
