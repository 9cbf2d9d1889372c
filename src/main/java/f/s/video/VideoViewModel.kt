/*
 * Loads the video list page by page, and single video details, through ChannelApiManager. Version,
 * agent and country come from ChannelManager's option, or are empty strings when it is unset, and
 * the results are published as LiveData. One loading flag covers both kinds of request, so a call
 * made while either is pending is dropped, not queued. nextId holds the cursor from the last
 * successful list reply, and a failed detail load falls back to loading that page. The companion
 * counts retainers, so the shared exposed-id set is emptied when the last one releases.
 */
package f.s.video

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException
import f.s.channel.ChannelManager
import app.channel.api.ApiCallback
import app.channel.api.ChannelApiManager

class VideoViewModel(val context: Application) : AndroidViewModel(context) {
    val pageState = MutableLiveData<VideoPage>()
    val detailLiveData = MutableLiveData<VideoBean>()
    var nextId = 0
    var loading = false

    private val repository = ChannelApiManager()

    companion object {
        var activeCount = 0
        // Shared by every instance; release clears it when activeCount returns to zero.
        var exposedIds: MutableSet<Long> = HashSet()

        fun init(application: Application) {
        }

        fun retain() {
            activeCount += 1
        }

        // Must pair with retain. The set is cleared only when the count reaches exactly 0.
        fun release() {
            activeCount -= 1

            if (activeCount == 0) {
                exposedIds.clear()
            }
        }
    }

    fun loadDetail(videoId: Long) {
        if (loading) return
        loading = true
        val version = ChannelManager.option?.version ?: ""
        val agent = ChannelManager.option?.agent ?: ""
        val country = ChannelManager.option?.country ?: ""
        repository.fetchVideo(
            version ,
            agent,
            videoId,
            country ,
            object : ApiCallback<ChResult<VideoBean>> {
                override fun onResponse(res: ChResult<VideoBean>) {
                    // setValue works only on the main thread, whereas loadPage publishes with
                    // postValue.
                    detailLiveData.setValue(res.data)
                    loading = false
                }

                override fun onError(e: ChException) {
                    // The flag is cleared first because loadPage returns at once while loading is
                    // set; the failure then loads the list page at nextId instead of a detail.
                    loading = false
                    loadPage(nextId)
                }
            })
    }

    /**
     * Page 0 marks a fresh load (isFresh true). Later pages pass the nextId from the previous
     * reply, and userTime is forwarded unchanged.
     */
    fun loadPage(page: Int, userTime: Long = 0) {
        if (loading) return
        loading = true
        val version = ChannelManager.option?.version ?: ""
        val agent = ChannelManager.option?.agent ?: ""
        val country = ChannelManager.option?.country ?: ""
        repository.fetchVideoList(
            version,
            agent,
            page ,
            userTime,
            country ,
            object : ApiCallback<ChResult<VideoListRsp>> {
                override fun onResponse(res: ChResult<VideoListRsp>) {
                    // Only code 1 counts as success. Any other code posts a failure with the
                    // server message, or a stock string when the message is null.
                    if (res.code == 1) {

                        val rsp = res.data
                        val items = rsp?.list?.map {
                            VideoItem.fromBean(it)
                        }
                        // A missing cursor becomes 0, which is not treated as the end. A negative
                        // one is: nextid -1 gives isEnd true.
                        nextId = rsp?.nextid ?: 0
                        pageState.postValue(
                            VideoPage(
                                true,
                                items,
                                nextId < 0 ,
                                page == 0
                            )
                        )

                    } else {
                        pageState.postValue(
                            VideoPage(
                                false,
                                null,
                                false,
                                page == 0,
                                res.msg ?: context.resources.getString(
                                    R.string.ch_load_data_failed
                                )
                            )
                        )
                    }
                    // Cleared only after the result is posted, so no other request can start in
                    // between.
                    loading = false
                }

                override fun onError(e: ChException) {

                    // On a network failure, isEnd stays false and the network-error string is
                    // shown.
                    pageState.postValue(
                        VideoPage(
                            false,
                            null,
                            false,
                            page == 0,
                            context.resources.getString(R.string.ch_net_work_error)
                        )
                    )
                    loading = false
                }
            })
    }

    override fun onCleared() {
        super.onCleared()
        // Asks the repository to cancel its requests when the model is discarded.
        repository.cancelAll()
    }

    /**
     * Failures carry null data and an errorMsg. isEnd is true only for a successful reply with a
     * negative cursor.
     */
    data class VideoPage(
        var success: Boolean,
        var data: List<VideoItem>?,
        var isEnd: Boolean,
        var isFresh: Boolean,
        var errorMsg: String? = null,
    )
}
