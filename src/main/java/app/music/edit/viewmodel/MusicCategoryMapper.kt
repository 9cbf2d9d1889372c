/*
 * Turns music-store categories into music tab entries, one per category and in the same order,
 * copying the id, the icon URL as imageUrl, and the name.
 */
package app.music.edit.viewmodel

import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.musicstore.music.MusicCategory
import io.reactivex.functions.Function

object MusicCategoryMapper : Function<List<MusicCategory>, List<EditMusicDataResult.MusicTabInfo>> {
    override fun apply(it: List<MusicCategory>): List<EditMusicDataResult.MusicTabInfo> {
        return it.map {
            EditMusicDataResult.MusicTabInfo().apply {
                id = it.id
                imageUrl = it.iconUrl
                name = it.name
            }
        }
    }

}
