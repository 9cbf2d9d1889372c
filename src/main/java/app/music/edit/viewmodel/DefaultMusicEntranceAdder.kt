/*
 * Appends the default music entrance item after whatever items the list already holds.
 */
package app.music.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import io.reactivex.functions.Consumer

class DefaultMusicEntranceAdder : Consumer<ArrayList<EntranceItem>> {

    override fun accept(t: ArrayList<EntranceItem>) {
        t.add(EntranceItem.createDefaultMusicItem())
    }
}
