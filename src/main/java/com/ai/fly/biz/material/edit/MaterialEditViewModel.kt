/*
 * Loads one material by id and exposes it together with a load state. The loading flag lets only
 * one request run at a time, and the flag is cleared when the callback arrives. setUserRank pushes
 * the current rank to the login service on an IO coroutine, separately from the loading.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.fly.biz.pay.member.state.UserRank
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import com.ai.fly.R
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import tv.athena.util.coroutines.CoroutinesHelper
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

class MaterialEditViewModel(val context: Application) : CallViewModel(context) {
    private val materialItemLive = MutableLiveData<MaterialItem>()
    private val postStateLive = SingleLiveEvent<Result>()
    private val materialService = Axis.getService(MaterialEditService::class.java)!!
    /**
     * Main-thread flag that blocks overlapping loadMaterial requests and is reset when the
     * callback runs.
     */
    private var loading = false

    val postState: LiveData<Result>
        get() = postStateLive

    val materialItem: LiveData<MaterialItem>
        get() = materialItemLive

    fun loadMaterial(materialId: String) {
        if (!loading) {
            loading = true
            postStateLive.value = Result.PROGRESS
            newCall(
                materialService.getMaterialById(materialId),
                object : ResultCallback<RestResponse<List<MaterialItem>>> {
                    override fun onCallback(result: CallResult<RestResponse<List<MaterialItem>>>) {
                        // It is cleared before the result is checked, so a failed load can be
                        // retried.
                        loading = false
                        val resp = result.data
                        val itemList = resp?.data
                        // A missing body or a missing or empty list counts as failure and shows the
                        // server message or a generic load error.
                        if (resp == null || itemList == null || itemList.isEmpty()) {
                            // materialItem uses postValue, which is delivered later, while
                            // postState is set at once. So state observers can fire before the
                            // item changes.
                            materialItemLive.postValue(null)
                            postStateLive.value =
                                Result.ofString(resp?.msg ?: context.getString(R.string.app_load_failed))
                        } else {
                            // Only the first item is used.
                            materialItemLive.postValue(itemList.first())
                            postStateLive.value = Result.EMPTY
                        }
                    }
                }
            )
        } else {
            // 通知一次postState，以正确处理Loading
            postStateLive.value = Result.PROGRESS
        }
    }


    // The rank sent is always the current one from UserRank; the argument is not used
    fun setUserRank(rank: Int) {
        // If no LoginService is registered, the task does nothing.
        CoroutinesHelper.newTask {
            Axis.getService(LoginService::class.java)?.run {
                setUserRank(UserRank.current())
            }
        }.apply {
            // The dispatcher must be chosen before start() for the task to run on IO.
            runOn(CoroutinesTask.IO)
            start()
        }
    }
}
