/*
 * Stores uploaded music records in an ObjectBox box and reads them back ordered by id. The box
 * comes from the service manager when the object first initializes. getAllMusic builds its query
 * once and reuses it; saveMusic copies a MusicFileMeta's fields plus a cover path into a new
 * entity.
 */
package app.music.source

import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.basesdk.service.ServiceManager
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.minivideo.main.music.db.UploadedMusic
import com.bi.minivideo.main.music.db.UploadedMusic_
import io.objectbox.Box
import io.objectbox.query.Query

object UploadedMusicRepository {

    private val box: Box<UploadedMusic> = ServiceManager.getInstance()
            .getService(IObjectBoxService::class.java)!!
            .boxFor(UploadedMusic::class.java)

    private var query: Query<UploadedMusic>? = null

    fun getAllMusic(): List<UploadedMusic> {
        if (query == null) {
            query = box.query().apply {
                this.order(UploadedMusic_.id)
            }.build()
        }
        // Skips no records and returns at most the first 1000 by id.
        return query!!.find(0, 1000)
    }

    fun saveMusic(meta: MusicFileMeta, coverPath: String) {
        val music = UploadedMusic()
        music.name = meta.musicName
        music.resourceUrl = meta.resourceUrl
        music.musicFilePath = meta.filePath
        music.coverPath = coverPath
        music.duration = meta.duration

        box.put(music)
    }
}
