/*
 * Runs a pro-edit upload for the UI: it gets ProEditPostService through Axis and wraps the
 * returned Observable with CallViewModel's newCall. It then publishes each callback's data to
 * materialUploadResult, setting null when the callback receives no result. The Call2 handle is
 * kept so cancelPost can cancel the running upload.
 */
package com.ai.material.pro.post

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import io.reactivex.functions.Consumer
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.Call2
import app.cache.call.ResultCallback
import tv.athena.core.axis.Axis

class ProEditPostViewModel(application: Application) : CallViewModel(application) {
    val materialUploadResult = MutableLiveData<ProMaterialUploadResult>()


    fun cancelPost() {
        // Does nothing when no upload was started or the stored call is already canceled.
        if (postCancelable == null || postCancelable!!.isCanceled) return
        if (postCancelable != null) {
            postCancelable!!.cancel()
        }
    }

    private var postCancelable: Call2? = null
    fun uploadProEditMaterial(postParam: ProMaterialPostParam, progressListener: Consumer<Float>?) {
        // If the service is missing or returns no Observable, nothing is posted and
        // materialUploadResult stays unchanged.
        val service = Axis.getService(ProEditPostService::class.java) ?: return
        val param = service.uploadProEditMaterial(postParam, progressListener) ?: return
        // Each new upload replaces the stored handle, so cancelPost reaches only the latest one.
        postCancelable = newCall(param, object : ResultCallback<ProMaterialUploadResult> {
            override fun onCallback(result: CallResult<ProMaterialUploadResult>?) {
                if (result == null) {
                    materialUploadResult.value = null
                } else {
                    materialUploadResult.value = result.data
                }
            }
        })
    }
}
