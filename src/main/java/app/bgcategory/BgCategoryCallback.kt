/*
 * Relays each call result's data into the view model's categories LiveData; postValue delivers it
 * to observers on the main thread.
 */
package app.bgcategory

import app.bgcategory.bean.EmptyResponse
import app.cache.call.CallResult
import app.cache.call.ResultCallback
import com.dralavo.velrenix.bgcategory.SydeZoViewModel

class BgCategoryCallback<T> : ResultCallback<EmptyResponse> {
    /**
     * Must be assigned before the first callback, or reading it throws.
     */
    lateinit var viewModel: SydeZoViewModel
    override fun onCallback(callResult: CallResult<EmptyResponse>) {
        viewModel.categories.postValue(callResult.data)
    }

}
