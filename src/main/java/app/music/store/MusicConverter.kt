/*
 * Maps music store response objects into the app's MusicItem, MusicListData and MusicCategory
 * models. Single items are copied field by field. The list and response converters build on that,
 * so toMusicListData and toSearchListData both go through toMusicItems and toMusicItem. A null
 * input gives null for items and item lists, but an empty list for categories.
 */
package app.music.store

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ZCOMM.Music
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenu
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp

class MusicConverter {

    companion object converter {
        fun toMusicItem(ri: Music?): MusicItem? {
            ri ?: return null
            val musicItem = MusicItem()
            musicItem.id = ri.lId     //音乐id
            musicItem.name = ri.sName      //音乐名字
            musicItem.singer = ri.sSinger     //歌手
            musicItem.musicUrl = ri.sMusicUrl     //音乐url
            musicItem.musicSize = ri.iSize     //音乐大小
            musicItem.musicMd5 = ri.sMD5     //音乐md5
            musicItem.imgUrl = ri.sPicUrl     //头像图片 url
            musicItem.musicDuration = ri.iDuration.toLong()     //音乐时长
            musicItem.beatConfigUrl = ri.sSpectrum     //节奏配置文件url
            musicItem.beatConfigMd5 = ri.sSpectrumMD5     //节奏配置文件md5
            musicItem.lyricUrl = ri.sLyricUrl     //歌词文件url
            return musicItem
        }

        fun toMusicItems(rv: List<Music>?): List<MusicItem>? {
            rv ?: return null
            val list = mutableListOf<MusicItem>()
            // toMusicItem returns null only for null input, so any null entry is dropped rather
            // than stored.
            rv.forEach { it ->
                toMusicItem(it)?.let { list.add(it) }
            }
            return list
        }

        fun toMusicListData(rsp: MusicListRsp): MusicListData {
            val lastId = rsp.lNextId
            // Any negative next id marks the last page, so -1 gives isEnd true. A zero or positive
            // value is passed on as nextCursor.
            val noMore = lastId < 0L
            return MusicListData(
                    toMusicItems(rsp.vMusic),
                    nextCursor = lastId,
                    isEnd = noMore
            )
        }

        fun toMusicCategories(rv: List<MusicMenu>?): List<MusicCategory> {
            rv?.let { menus ->
                return mutableListOf<MusicCategory>().apply {
                    menus.forEach {
                        add(MusicCategory(it.iType, it.sName, it.sIcon))
                    }
                }
            }

            // With no menu list, an empty mutable list is returned instead of null.
            return mutableListOf()
        }

        fun toCategoriesFromRsp(rsp: MusicMenuRsp): List<MusicCategory> {
            return toMusicCategories(rsp.vMenu)
        }

        fun toSearchListData(rsp: SearchMusicRsp): MusicListData {
            // Search results come back as a single page, with cursor 0 and isEnd always true.
            return MusicListData(
                    toMusicItems(rsp.vMusic),
                    nextCursor = 0L,
                    isEnd = true
            )
        }
    }

}
