/*
 * Deletes moments through StatusVideoService and reports the outcome through deleteState and
 * deletedMoments. Deletion starts either from a direct call or from a ToggledMoment event
 * delivered by EventBus on the main thread. The model registers with EventBus when created and
 * unregisters in onCleared, so events stop once it is cleared.
 */
package app.video.lookpost

import android.app.Application
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.moment.holder.ToggledMoment
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import androidx.lifecycle.MutableLiveData
import app.log.Logger
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tv.athena.core.axis.Axis

class VideoLookViewModel(val context: Application) : CallViewModel(context) {

    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    val deleteState = SingleLiveEvent<Result>()
    val deletedMoments = MutableLiveData<MomentWrap>()

    init {
        EventBus.getDefault().register(this)
    }

    fun setSource(source: String) {
    }

    fun deleteMoment(moment: MomentWrap?) {
        with(deleteState) {
            // Returns early while deleteState holds a result with status 3, so a second request in
            // that state is ignored.
            if (this.value?.status == 3) {
                return
            }

            moment ?: return


            // deleteState is set before the call starts, and the callback later replaces it with a
            // failure message or Result.EMPTY.
            value = Result.COMPLETE

            newCall(statusVideoService?.delete(moment.lMomId), object : ResultCallback<Boolean> {
                override fun onCallback(result: CallResult<Boolean>) {
                    // On failure the error is logged and the localized delete_failure text is
                    // handed to observers.
                    if (result.error != null) {
                        val text = context.getString(R.string.delete_failure)
                        Logger.tag("VideoLookViewModel").error(result.error)
                        deleteState.value = Result.ofString(text)
                    } else {
                        deleteState.value = Result.EMPTY
                        // deletedMoments is set only on success, after deleteState, so observers
                        // can remove the moment from their lists.
                        deletedMoments.value = moment
                    }
                }
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ToggledMoment) {
        // Only events with flag set and a non-null moment lead to a delete call.
        if (event.flag) {
            event.moment?.let {
                deleteMoment(event.moment)
            }
        }
    }

    companion object {
    }
}
