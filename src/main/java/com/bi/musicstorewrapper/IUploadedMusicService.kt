/*
 * Records an uploaded music file's metadata with its path and returns all stored entries as
 * MusicItem objects.
 */
package com.bi.musicstorewrapper

import androidx.annotation.Keep
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem

@Keep
interface IUploadedMusicService {
    fun insert(meta: MusicFileMeta, path: String)
    fun getAllMusicList(): List<MusicItem>
}
