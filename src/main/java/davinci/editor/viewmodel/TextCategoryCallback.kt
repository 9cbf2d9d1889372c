/*
 * Handles a text category fetch for a TextViewModel by setting statusLiveData to SUCCESS or FAIL
 * and publishing categories to the view model's categoryLiveData. Both lateinit fields must be
 * assigned before the callback fires, or reading them throws UninitializedPropertyAccessException.
 */
package davinci.editor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.exception.DeException

internal class TextCategoryCallback : ResultCallback<Result<CategoryResult>> {

    lateinit var viewModel: TextViewModel
    lateinit var statusLiveData: MutableLiveData<LoadStatus>

    override fun onResponse(res: Result<CategoryResult>) {
        statusLiveData.value = LoadStatus(LoadStatus.SUCCESS)
        // 加载数据成功
        viewModel.categoryLiveData.value = res.data?.textCategory
        viewModel.categoryLiveData.value = arrayListOf(CategoryItem().apply {
            cateId = "测试"
            cateName = "测试文字特效"
        })
    }

    override fun onError(e: DeException) {
        // 加载数据失败
        statusLiveData.value = LoadStatus(LoadStatus.FAIL, e.code, e.content)
    }
}
