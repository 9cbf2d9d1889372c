/*
 * Publishes a loaded list of entrance items to the view model's entranceItems LiveData and logs
 * how many items arrived.
 */
package app.music.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

class CacheEntranceSuccessHandler : Consumer<ArrayList<EntranceItem>> {

    /**
     * Must be assigned before accept runs; postValue lets accept be called off the main thread.
     */
    lateinit var viewModel: VideoEditViewModel

    override fun accept(t: ArrayList<EntranceItem>) {
        viewModel.entranceItems.postValue(t)
        MLog.info("VideoEditViewModel", "Load Cache Entrance Data Success: %s", t.size)
    }
}
