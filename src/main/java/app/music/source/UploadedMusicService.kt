/*
 * Exposes the uploaded music store through IUploadedMusicService, registered via ServiceRegister.
 * Listing converts each stored record with toMusicItem, and insert goes straight to the
 * repository's saveMusic.
 */
package app.music.source

import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem
import com.bi.musicstorewrapper.IUploadedMusicService
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IUploadedMusicService::class)
class UploadedMusicService : IUploadedMusicService {

    override fun getAllMusicList(): List<MusicItem> {
        return UploadedMusicRepository.getAllMusic()
            .map { it.toMusicItem() }
    }

    override fun insert(meta: MusicFileMeta, coverPath: String) {
        UploadedMusicRepository.saveMusic(meta, coverPath)
    }
}
