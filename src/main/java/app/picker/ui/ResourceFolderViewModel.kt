/*
 * Keeps folder-picker state as LiveData: the folder list, the chosen folder and a show-list flag.
 * Each setter posts its value, so any thread may call it.
 */
package app.picker.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder

/**
 * @title 资源文件夹
 */
class ResourceFolderViewModel(application: Application) : AndroidViewModel(application) {

    /** 文件夹列表数据 */
    val folders = MutableLiveData<List<LocalResourceFolder>>()

    val selectedFolder = MutableLiveData<LocalResourceFolder>()

    val folderShown = MutableLiveData<Boolean>()


    /**
     * Reads the value directly, so a folder just posted by setSelectedFolder may not show here
     * until the main thread applies it.
     */
    fun getCurrentFolder(): LocalResourceFolder? {
        return selectedFolder.value
    }

    fun showFolderList() {
        folderShown.postValue(true)
    }

    fun setFolders(folderList: List<LocalResourceFolder>) {
        folders.postValue(folderList)
    }

    fun setSelectedFolder(folder: LocalResourceFolder) {
        selectedFolder.postValue(folder)
    }
}
