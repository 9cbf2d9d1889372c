/*
 * Holds category items and a per-category-type cache of text item lists, and cancels all
 * repository requests when the view model is cleared.
 */
package davinci.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.TextItem

class TextViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * 分类数据
     */
    val categoryLiveData = MutableLiveData<ArrayList<CategoryItem>>()

    /**
     * 内存缓存 key -> category.type
     */
    private val textCache = HashMap<String, MutableLiveData<ArrayList<TextItem>>>()

    /**
     * 获取分类对应的数据缓存,如果没有则创建
     */
    fun getTextsByType(categoryType: String): MutableLiveData<ArrayList<TextItem>> {
        // Lazily creates one live list per category type, so repeated calls and callbacks share
        // the same instance until the view model is cleared.
        var liveData = textCache[categoryType]
        if (null == liveData) {
            liveData = MutableLiveData()
            textCache[categoryType] = liveData
        }
        return liveData
    }

    private val repository = DavinciRepository()

    override fun onCleared() {
        super.onCleared()
        repository.cancelAll()
    }
}
