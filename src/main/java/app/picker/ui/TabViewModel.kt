/*
 * Tracks the selected tab as a tag string. It keeps the tag in a field for direct reads and posts
 * it to tabLiveData for observers, so a read right after setCurrentTab sees the new tag before
 * observers do.
 */
package app.picker.ui

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class TabViewModel(application: Application) : AndroidViewModel(application) {

    /** 当前选中的tab */
    private var currentTab = ""

    /** 选中的tab */
    val tabLiveData = MutableLiveData<String>()

    /**
     * 获取当前选中的Tab
     *
     * @return tag
     */
    fun getCurrentTab(): String {
        // An empty tag, as before any tab is set, falls back to the default tag.
        return if(!TextUtils.isEmpty(currentTab)) currentTab else getDefaultTab()
    }

    /**
     * 恢复当前Tab界面
     */
    fun restoreTab(savedInstanceState:Bundle?){
        if (savedInstanceState == null) {
            setCurrentTab(getDefaultTab())
        } else {
            // A saved bundle lacking this key leaves the current tab unchanged and posts nothing.
            savedInstanceState.getString("cur_tab_tag_key")?.let {
                setCurrentTab(it)
            }
        }
    }

    fun setCurrentTab(tab: String) {
        currentTab = tab
        tabLiveData.postValue(tab)
    }

    fun getDefaultTab():String {
        return "tab_local"
    }
}
