/*
 * Feeds the material home screen: banners and categories on page one, and a paged material list.
 * It also serves two on-demand fetches triggered by EventBus events: top materials for a media
 * source, and one material by id. Every result leaves through LiveData.postValue, so callbacks can
 * deliver from any thread. The instance registers on the default EventBus when built and
 * unregisters in onCleared. A boolean flag per fetch drops a new request while one of the same
 * kind is pending. The flag is cleared at the start of its callback, before the response is
 * inspected.
 */
package app.material.home

import android.app.Activity
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.ai.fly.material.home.bean.MaterialBanner
import com.ai.fly.material.home.bean.MaterialCategory
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.DataFrom
import app.util.DensityUtil2
import app.stats.StatsReporter
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import app.core.data.TextBean
import app.core.data.StringPair
import app.log.Logger2
import androidx.lifecycle.MutableLiveData
import kotlin.Pair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

class MaterialViewModel : CallViewModelLite() {
    @JvmField
    val categoriesLiveData = MutableLiveData<List<MaterialCategory>>()
    @JvmField
    val bannersLiveData = MutableLiveData<List<MaterialBanner>>()
    @JvmField
    val materialListLiveData = MutableLiveData<FetchResult2<GetMaterialListRsp>>()

    @JvmField
    val materialItemsLiveData = MutableLiveData<List<MaterialItem>>()

    @JvmField
    val selectedMaterialLiveData = MutableLiveData<Pair<MaterialItem,String>>()

    /**
     * Cast to the implementation class, so construction throws if the service is missing or is
     * another implementation.
     */
    private val materialHomeService: MaterialHomeServiceImpl =
        (Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl)
    private val materialEditService = Axis.getService(MaterialEditService::class.java) as MaterialEditService


    /**
     * Each flag covers only the time a request is in flight. Failed, empty and successful
     * responses all clear it.
     */
    private var isLoadingTop4 = false;
    private var isLoadingAds = false;

    /**
     * Holds the media source from the last TextBean event, read back through getMediaSource.
     */
    private var mediaSource: String? = null;

    init {
        EventBus.getDefault().register(this)
    }

    fun loadTop4Materials(mediaSource: String) {

        if (isLoadingTop4) {
            Logger2.log("NewUserArrangement", "isLoadingTop4 = true")
            return
        }

        isLoadingTop4 = true;

        var call = materialHomeService.getTopAdMaterials(mediaSource)
        newCall(call, object : ResultCallback<RestResponse<List<MaterialItem>>> {
            override fun onCallback(result: CallResult<RestResponse<List<MaterialItem>>>) {


                isLoadingTop4 = false;

                val response = result.data;

                // A missing response or missing payload only logs the error message, the code and
                // msg, and posts nothing, so observers keep their previous list.
                if ((response == null || response.data == null)) {
                    Logger2.log("NewUserArrangement", "error=" + result.error?.message)
                    Logger2.log("NewUserArrangement", "error=" + response?.code?.toString())
                    Logger2.log("NewUserArrangement", "error=" + response?.msg)
                } else {
                    // An empty list is logged and not posted, so observers never receive an empty
                    // top list.
                    if (response.data.size > 0) {
                        this@MaterialViewModel.materialItemsLiveData.postValue(response.data)
                    } else {
                        Logger2.log("NewUserArrangement", "result size is 0")
                    }
                }
            }
        })
    }

    fun loadAdsMaterial(materialId: String?,mediaSource: String) {


        // A null id returns before the busy flag is set, so it never blocks a later request.
        if (materialId == null) {
            return;
        }
        if (isLoadingAds) {
            return
        }

        isLoadingAds = true;

        // The call is widened to Any to fit ResultCallback<Any>, and the data is narrowed again
        // inside the callback.
        newCall(materialEditService.getMaterialById(materialId).cast(Any::class.java), object : ResultCallback<Any> {
            override fun onCallback(result: CallResult<Any>) {


                isLoadingAds = false;

                // The generic element type cannot be checked at runtime, so only RestResponse
                // itself is verified by this cast.
                val response = result.data as RestResponse<List<MaterialItem>>?;

                if ((response == null || response.data == null)) {
                    Logger2.log("NewUserArrangement", "error=" + result.error?.message)
                    Logger2.log("NewUserArrangement", "error=" + response?.code?.toString())
                    Logger2.log("NewUserArrangement", "error=" + response?.msg)
                } else {
                    if (response.data.size > 0) {
                        // Only the first item is used, paired with the media source passed in with
                        // the request.
                        selectedMaterialLiveData.postValue(response.data.get(0) to mediaSource)
                    } else {
                        Logger2.log("NewUserArrangement", "result size is 0")
                    }
                }
            }
        })
    }

    /**
     * EventBus delivers this on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertTop4MaterialToListEvent(event: TextBean) {
        Logger2.log("NewUserArrangement", "onInsertTop4MaterialToListEvent(${event.text})")
        loadTop4Materials(event.text)
        // The media source is stored even when loadTop4Materials returned early because a load was
        // pending.
        mediaSource = event.text;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAdsMaterialByFloatWindow(event: StringPair) {
        Logger2.log("NewUserArrangement", "onShowAdsMaterialByFloatWindow(${event.first})")
        // The pair's first value is the material id and its second is the media source.
        loadAdsMaterial(event.first,event.second)
    }


    /**
     * The usable width is the display width less 24dp, scaled by 0.75/3.5. Example: a 1080px
     * display where dp2px(24f) is 72 gives 1008 × 0.2142857 = 216.
     */
    fun computeItemWidth(activity: Activity): Int {
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val width = display.width - DensityUtil2.dp2px(24f)
        return (width * (0.75f / 3.5f)).toInt()
    }

    fun getUid(): Long {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        // Returns 0 when LoginService cannot be resolved.
        return loginService?.uid ?: 0
    }

    fun getAvatarUrl(): String? {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        val userProfile = loginService?.userProfile
        return userProfile?.tBase?.sIcon
    }

    /**
     * Example: an 80-character message is stored whole under "error", and its first 50 characters
     * go under "error_substring". A null throwable stores an empty error and no substring.
     */
    private fun buildErrorMap(
        throwable: Throwable?,
        pageNumber: Int,
        pageSize: Int
    ): HashMap<String, String> {

        val result = HashMap<String, String>()

        result["error"] = throwable?.localizedMessage ?: ""

        result["pageNum"] = pageNumber.toString()
        result["num"] = pageSize.toString()

        if ((throwable?.localizedMessage?.length ?: 0) > 50) {
            result["error_substring"] = (throwable?.localizedMessage?.substring(0, 50)) ?: ""
        }

        return result
    }

    fun loadData(pageNumber: Int) {
        // Banners and categories load only with the first page. Later pages fetch the list alone.
        if (pageNumber == 1) {
            newCall(materialHomeService.getBannerCategories(true), object :
                ResultCallback<FetchResult2<GetBannerCateRsp>> {
                override fun onCallback(result: CallResult<FetchResult2<GetBannerCateRsp>>) {
                    // The payload sits two levels deep, and nothing is posted if either the
                    // FetchResult2 data or its inner data is null.
                    result.data?.data?.let { rsp ->
                        rsp.data?.let {
                            bannersLiveData.postValue(it.banner)
                            categoriesLiveData.postValue(it.category)
                        }
                    }
                }

            })
        }

        // The page size is fixed at 10 and is also passed into the error report.
        val pageSize = 10

        newCall(materialHomeService.getMaterialList(pageNumber, pageSize, null, null), object :
            ResultCallback<FetchResult2<GetMaterialListRsp>> {
            override fun onCallback(result: CallResult<FetchResult2<GetMaterialListRsp>>) {
                result.data?.let {
                    it.data?.let { rsp ->
                        val page = rsp.data;
                        if (page != null) {
                            // Stamps the requested page number on the returned page so observers
                            // can tell which page arrived.
                            page?.page = pageNumber
                        }
                    }

                    // Posted whenever a FetchResult2 exists, including results that carry an
                    // error.
                    materialListLiveData.postValue(result.data)
                }

                result.data?.error?.let {
                    // Errors are reported to statistics only when the result's source is
                    // DataFrom.NET.
                    if (result.data?.from == DataFrom.NET)
                        StatsReporter
                            .getInstance()
                            .reportWithParams(
                                "MaterialListError",
                                "获取素材列表失败",
                                buildErrorMap(
                                    result.data?.error,
                                    pageNumber,
                                    pageSize
                                )
                            )
                }

            }
        })
    }

    fun getMediaSource(): String? {
        return mediaSource
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering here ends event delivery to a cleared view model.
        EventBus.getDefault().unregister(this)
    }
}
