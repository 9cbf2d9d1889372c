/*
 * Keeps search history in preferences as a JSON array of strings, newest first and capped at 30
 * entries. It also runs the hot-word and material searches through the service and publishes each
 * call result to LiveData. Every history change loads the stored list, edits it and writes the
 * whole list back. Network requests go through newCall, whose callback stores the result in
 * searchResult or hotWords.
 */
package app.material.home.search

import android.content.Context
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp
import com.ai.fly.material.home.bean.SearchMaterialRsp
import app.material.home.MaterialHomeServiceImpl
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import app.prefs.PrefStore
import androidx.lifecycle.MutableLiveData
import org.json.JSONArray
import tv.athena.core.axis.Axis

class SearchViewModel : CallViewModelLite() {

    val searchResult = MutableLiveData<CallResult<RestResponse<SearchMaterialRsp>>>()
    val hotWords = MutableLiveData<CallResult<FetchResult2<GetSearchHotWordsRsp>>>()

    /**
     * 添加一个新的搜索记录
     */
    fun addSearchHistory(context: Context,keyword:String?) {
        // A null or empty keyword is ignored.
        if (keyword != null && keyword.length > 0) {
            var words = loadSearchHistory(context)
            var iter = words.iterator()
            var index = 0
            while (iter.hasNext()) {
                // Removes the earlier copy so the keyword moves to the front instead of appearing
                // twice; the break stops the iterator from being used after the list has changed.
                if (iter.next() == keyword) {
                    //已经存在的把它删除掉
                    words.removeAt(index)
                    break
                }
                index++
            }
            // The newest keyword goes to index 0; e.g. [a,b,c] plus b gives [b,a,c].
            words.add(0, keyword)
            saveSearchHistory(context,words)
        }
    }

    /**
     * 清除过往的所有的搜索历史
     */
    fun clearSearchHistory(context: Context) {
        saveSearchHistory(context, ArrayList<String>())
    }

    /**
     * 清除指定的记录
     */
    fun removeSearchHistory(context: Context, keyword: String?) {
        // Proceeds only for a non-null, non-empty keyword, because a null length counts as 0.
        if (keyword?.length ?: 0 > 0) {
            var words = loadSearchHistory(context)
            var iter = words.iterator()
            var index = 0
            while (iter.hasNext()) {
                if (iter.next() == keyword) {
                    //已经存在的把它删除掉
                    words.removeAt(index)
                    break
                }
                index++
            }
            // Writes the list back even when nothing matched.
            saveSearchHistory(context, words)
        }
    }

    /**
     * 从文件中加载进来所有的老的搜索历史
     */
    public fun loadSearchHistory(context: Context):ArrayList<String> {
        var text = PrefStore.of(context).getString(R.string.db_search_history)
        var result = ArrayList<String>()
        // A missing preference yields an empty list.
        if (text != null) {
            // Malformed JSON or a non-string element is printed, and the items read before it are
            // kept.
            try {
                var array = JSONArray(text)
                var max = array.length()
                for (c in 0 until  max) {
                    var item = array.get(c) as String
                    result.add(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    public fun loadHotWords() {
        // Casts the service to its implementation class, and throws if the registered service is
        // of another type.
        var API = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
        newCall(API.getSearchHotWords(), object : ResultCallback<FetchResult2<GetSearchHotWordsRsp>> {
            override fun onCallback(call_result: CallResult<FetchResult2<GetSearchHotWordsRsp>>) {
                // setValue must be called on the main thread.
                hotWords.setValue(call_result)
            }
        })
    }

    /**
     * 保存当前的搜索历史，最多保存30条
     */
    fun saveSearchHistory(context: Context?, words: ArrayList<String>?) {
        // A null list leaves the stored history untouched.
        if (words != null) {
            var max = 30
            var array = JSONArray()
            var c=0
            for (w in words) {
                // Stores only the first 30 entries, so the oldest are dropped; e.g. 31 entries
                // keeps indices 0 to 29.
                if (c >= max) break
                array.put(w)
                c++
            }
            PrefStore.of(context).putString(R.string.db_search_history, array.toString())
        }
    }

    fun searchMaterials(keyword: String,page:Int) {
        var API = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
        newCall(API.searchMaterial(keyword,page,10), object : ResultCallback<RestResponse<SearchMaterialRsp>> {
            override fun onCallback(call_result: CallResult<RestResponse<SearchMaterialRsp>>) {
                // Every call result, success or failure, is posted here.
                searchResult.setValue(call_result)
            }
        })
    }
}
