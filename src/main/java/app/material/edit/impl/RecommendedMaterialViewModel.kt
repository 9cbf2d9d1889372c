/*
 * Loads recommended materials for a material id and exposes them as LiveData. A loading flag drops
 * new requests while one is in flight.
 */
package app.material.edit.impl

import android.app.Application
import androidx.lifecycle.LiveData
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import androidx.lifecycle.MutableLiveData
import tv.athena.core.axis.Axis

/**
 * 推荐素材的 ViewModel
 */
internal class RecommendedMaterialViewModel(application: Application) : CallViewModel(application) {

    private val materialService = Axis.getService(MaterialEditService::class.java)!!

    private val materialsLiveData = MutableLiveData<List<MaterialItem>?>()

    private var loading: Boolean = false

    fun getMaterials(): LiveData<List<MaterialItem>?> {
        return materialsLiveData
    }

    fun loadRecommendedMaterials(materialId: String) {
        // A call made before the previous callback fires is ignored, even for a different id.
        if (loading) return else loading = true
        newCall(materialService.getRecommendedMaterialList(materialId), ResultCallback { result ->
            loading = false
            // Observers receive null when the result carries no data.
            if (result.data != null) {
                materialsLiveData.postValue(result.data!!.data)
            } else {
                materialsLiveData.postValue(null)
            }
        })
    }
}
