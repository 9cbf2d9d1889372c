/*
 * Turns a paged text response for one category into UI state: it posts a load status to liveData
 * and appends the items to the view model's cached list for categoryType. All three lateinit
 * fields must be set before any callback runs.
 */
package davinci.editor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.TextResult
import com.dralavo.davinci.editor.module.exception.DeException

class TextResultCallback : ResultCallback<Result<TextResult>> {

    lateinit var viewModel: TextViewModel
    lateinit var liveData: MutableLiveData<LoadStatus>
    lateinit var categoryType: String

    override fun onError(e: DeException) {

        liveData.postValue(LoadStatus(1, e.code, e.content))
    }

    override fun onResponse(res: Result<TextResult>) {

        liveData.postValue(
            LoadStatus(
                0,
                totalPage = (res.data?.totalPageCount ?: 0)
            )
        )

        val textsLiveData = viewModel.getTextsByType(categoryType)


        if (null != textsLiveData.value) {
            textsLiveData.value?.addAll(res.data?.list ?: ArrayList())
        } else {
            textsLiveData.value = res.data?.list
        }

        // Reposts the same list so observers hear of in-place appends as well.
        textsLiveData.postValue(textsLiveData.value)
    }
}
