/*
 * Wraps an effect item as a download task using the item's id and video source. The path is built
 * at construction by ComponentDownloadService with type "effect", or left empty when getService
 * returns null.
 */
package app.template.download

import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.download.ComponentDownloadService
import tv.athena.core.axis.Axis

/**
 * effect task
 */
class EffectDownloadTask2(effectItem: EffectItem): BaseDownloadTask2<EffectItem>(effectItem) {
    val taskId = getExtData().id.toLong()
    val videoSource = getExtData().videoSource
    override val id2: Long get() = taskId

    override val url2: String get() = videoSource

    fun getTaskType(): String = "effect"


    init {
        path = Axis.getService(ComponentDownloadService::class.java)
            ?.createPath(effectItem.id.toLong(),getTaskType(),effectItem.videoSource) ?: ""
    }
}
