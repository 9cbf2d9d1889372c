/*
 * Reads audio rows from the device media store on the IO dispatcher and turns each accepted row
 * into a MusicItem marked as local. A row is dropped if it lies in the music store directory or
 * falls outside the requested duration range. It is also dropped if it is not flagged as music,
 * has an invalid path, is too large, or is not an mp3, wav or aac file. Accepted items are grouped
 * under an index character from the title's first character. The groups are then joined in key
 * order.
 */
package com.bi.musicstore.music.ui.repo

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import app.media.util.FileUtils

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.utils.ChineseCharToPinYin
import com.bi.musicstore.music.utils.MusicStoreUtils

import app.log.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File
import java.util.Locale
import java.util.TreeMap

class MusicLocalRepository(private val appContext: Application) {

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes; musicFilter rejects files longer than this.
     */
    private val MAX_SIZE = (1024 * 1024 * 100).toLong()

    //获取专辑封面
    private fun getAlbumArt(albumId: Int): String? {
        // Any failure is printed and returns null, the same result as an album with no art; only
        // the first row's first column is read.
        try {
            val mUriAlbums = "content://media/external/audio/albums"
            val albumArt = appContext.contentResolver
                .query(Uri.parse("$mUriAlbums/$albumId"), arrayOf("album_art"), null, null, null)
            var imageUrl: String? = null
            if (albumArt != null && albumArt.count > 0 && albumArt.columnCount > 0) {
                albumArt.moveToNext()
                imageUrl = albumArt.getString(0)
            }
            albumArt?.close()
            return imageUrl
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getAlphabet(ch: String): String {
        return ChineseCharToPinYin.getFirstLetter(ch)
    }

    private fun getIndex(name: String?): Char {
        // '&' is the key for empty titles and for first characters that are not a matched
        // ideograph, letter or digit; in the TreeMap it sorts before digits and lowercase letters.
        if (name == null || name.isEmpty()) return '&'

        var result = '&'
        val ch = name.substring(0, 1)
        val pattern = "[\\u4e00-\\u9fa5]+"

        // The ideograph test must come before isLetter, because those characters also count as
        // letters; for them the key is the first character of the string from
        // ChineseCharToPinYin.getFirstLetter.
        if (ch.matches(pattern.toRegex())) {
            //中文
            result = getAlphabet(ch).toCharArray()[0]
        } else if (ch[0].isLetter()) {
            //字母转小写
            result = ch[0].lowercaseChar()
        } else if (ch[0].isDigit()) {
            //数字
            result = ch[0]
        }
        return result
    }

    private fun musicFilter(path: String?): Boolean {
        // File.length() is 0 for a missing file, so a missing path passes this size check and is
        // left to the extension test.
        if (path != null
            && path.isNotEmpty() && File(path).length() > MAX_SIZE
        ) return false
        return if (path != null && path.isNotEmpty()) {
            (path.lowercase(Locale.US).endsWith(".mp3") || path.lowercase(Locale.US)
                .endsWith(".wav") || path.lowercase(Locale.US)
                .endsWith(".aac"))
        } else {
            false
        }
    }

    suspend fun queryLocalMusic(minDurationMs: Long, maxDurationMs: Long): List<MusicItem> {
        return withContext(Dispatchers.IO) {
            var cursor: Cursor? = null
            try {
                // A failing query is swallowed and leaves the cursor null, which yields an empty
                // list below.
                cursor = appContext.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE + " asc"
                )
            } catch (e: Throwable) {

            }
            if (cursor == null) {
                Logger.log("LocalMusicRepository", "queryLocalMusic failed. cursor is null")
                return@withContext arrayListOf<MusicItem>()
            }
            val deviceName = Build.MODEL
            //sort local music by alphabet
            val localMusicsMap = TreeMap<Char, MutableSet<MusicItem>>()
            while (cursor.moveToNext()) {
                val item = MusicItem()
                item.musicPath =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                // Example: with minDurationMs 5000 and maxDurationMs 300000, a 3,200 ms track is
                // skipped, as is any file inside the music store's own directory.
                if ((item.musicPath != null && item.musicPath!!.contains(
                        MusicStoreUtils.musicStoreDir
                    )) || duration < minDurationMs
                    || duration > maxDurationMs
                ) {
                    continue
                }
                // Stored in whole seconds; 185,400 ms becomes 185.
                item.musicDuration = duration / 1000
                item.id =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                item.name =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                item.singer =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                item.musicSize =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)).toInt()
                item.isLocalMusic = 1
                val albumArt =
                    getAlbumArt(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                    )
                item.imgUrl = if (albumArt != null && albumArt.isNotEmpty()) {
                    "file://$albumArt"
                } else {
                    null
                }
                val isMusic: Boolean =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0
                // Rows not flagged as music are kept only when the device model string equals "M5
                // Note".
                if (!isMusic && (deviceName != "M5 Note")) {
                    continue
                }
                if (!FileUtils.isValidPath(item.musicPath)) {
                    continue
                }
                if (!musicFilter(item.musicPath)) {
                    continue
                }

                val index = getIndex(item.name)
                val musicSet = localMusicsMap[index]
                // A new key gets a LinkedHashSet, so items under one key keep the cursor's
                // ascending-title order.
                musicSet?.add(item) ?: LinkedHashSet<MusicItem>().apply {
                    add(item)
                    localMusicsMap[index] = this
                }
            }

            cursor.close()

            // TreeMap values come out in ascending key order, for example '&' items, then digits,
            // then 'a' to 'z'.
            val musicLists: MutableList<MusicItem> = ArrayList()
            localMusicsMap.values.forEach {
                musicLists.addAll(it)
            }

            return@withContext musicLists
        }
    }
}
