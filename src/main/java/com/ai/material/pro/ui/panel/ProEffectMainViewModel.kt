/*
 * Loads the effect categories from the server API and keeps a per-type store of chosen
 * single-action effects. loadEffectCategory fetches off the main thread and publishes the result
 * through effectCategoryRsp for observers. The map is only read and written through the three
 * accessors, and it lasts as long as the ViewModel.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.jalvevan.JalveVan
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProEffectMainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nullable: when it is null, loadEffectCategory publishes nothing.
     */
    private var serverAPI:IProEditorServerApi? = JalveVan.getInstance().getProServerAPI()

    internal val effectCategoryRsp = MutableLiveData<FetchResult<List<EffectCategory>>>()
    private val singleActionMap = HashMap<String, EffectWrapper>()

    /**
     * withContext yields null when serverAPI or its result is null, so the let block is skipped
     * and observers get no update. The value is assigned after switching back to viewModelScope's
     * main dispatcher, as LiveData.setValue requires.
     */
    fun loadEffectCategory(){
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                serverAPI?.fetchAllEffectCategory()
            }?.let {
                effectCategoryRsp.value = it
            }

        }
    }

    fun getSingleActionEffectByType(type:String):EffectWrapper?{
        return singleActionMap[type]
    }
    fun removeSingleActionEffectItem(type:String){
        singleActionMap.remove(type)
    }
    /**
     * One entry per type: saving under an existing type replaces the earlier effect.
     */
    fun saveSingleActionEffectItem(type: String,effectItem: EffectWrapper){
        singleActionMap[type] = effectItem
    }
}
