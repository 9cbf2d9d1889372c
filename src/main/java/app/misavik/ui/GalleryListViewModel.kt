/*
 * Loads the online gallery page by page through the MisaVikInternal service, keeps every loaded
 * image in one list and publishes each response to a LiveData. Before the callback sees a
 * response, each image is stamped with its local file state. Later ResourceInfo events from
 * EventBus mark matching images as downloaded. The instance registers with EventBus on creation
 * and unregisters in onCleared.
 */
package app.misavik.ui

import android.app.Application
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.log.Logger2
import app.resourceselector.model.ResourceInfo
import com.ai.fly.base.bean.RestResponse
import com.dralavo.arch.repository.DataFrom
import com.dralavo.misavik.MisaVikInternal
import com.dralavo.misavik.bean.OnlineImage
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import androidx.lifecycle.MutableLiveData
import gallery.online.response.OnlineImageListResponse
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URLConnection

class GalleryListViewModel(application: Application?) : CallViewModel(application) {

  val service = Axis.getService(MisaVikInternal::class.java)

  private val galleryLiveData = MutableLiveData<FetchResult2<OnlineImageListResponse>>()

  /**
   * Accumulated across pages: page 1 replaces the contents, and later pages append.
   */
  private val images = ArrayList<OnlineImage>()

  init {
    EventBus.getDefault().register(this)
  }

  fun getImages(): ArrayList<OnlineImage> {
    return images
  }

  fun getGalleryLiveData(): MutableLiveData<FetchResult2<OnlineImageListResponse>> {
    return galleryLiveData
  }

  /**
   * Read by isLastPage but never changed by loadGalleryList, so callers must keep it in step with
   * the page they request.
   */
  var pageNum: Int = 1
  var isFinished: Boolean = false

  /** 是否是最后一页了 */
  fun isLastPage(): Boolean {
    val curPage = pageNum
    // Before any response, totalPageCount falls back to Int.MAX_VALUE, so the result is false.
    // With pageNum 3 and 3 total pages, it is true.
    val totalPage = galleryLiveData.getValue()?.data?.data?.totalPageCount ?: Int.MAX_VALUE
    return curPage >= totalPage
  }

  fun loadGalleryList(type: String?, page: Int, pageSize: Int = 25) {
    Logger2.info("MisaVikItemFragment", "loadGalleryList type:$type, curPage:$page")
    // Page 1 always loads, so a refresh works even after the last page was reached.
    if (page != 1 && isLastPage()) {
      return
    }

    // Null when no MisaVikInternal service is registered.
    val observer = service?.getGalleryList(type, page, pageSize)
        ?.map {
          // Fills in local file details inside the stream, before the callback below runs.
          dispatchResponse(this, it)
          return@map it
        }

    newCall(observer, object : ResultCallback<FetchResult2<OnlineImageListResponse>> {
      override fun onCallback(result: CallResult<FetchResult2<OnlineImageListResponse>>?) {
        if (result == null) return

        if (result.data != null) {
          val listData = result.data?.data?.data
          if (listData != null) {
            listData.page = page
            if (page == 1) {
              images.clear()
              if (listData.list.isNotEmpty()) {
                images.addAll(listData.list)
              }
            } else {
              if (listData.list.isNotEmpty()) {
                images.addAll(listData.list)
              }
            }
          }
          galleryLiveData.setValue(result.data)
        } else {
          // With no data, publishes a network-sourced result with a null payload that carries the
          // call error.
          val rsp = RestResponse<Throwable?>()
          rsp.data = result.error
          rsp.code = -10008
          galleryLiveData.setValue(FetchResult2(DataFrom.NET, null, rsp.data))
        }
      }
    })
  }

  fun markFinished() {
    isFinished = true
  }

  /**
   * For each image, asks ResourceSelectorService for a local path built from its id and url. The
   * image counts as downloaded only if that path is an existing file. Length and guessed MIME type
   * are filled in only then; otherwise they are 0 and null. A null url makes the !! throw.
   */
  private fun fillImageDetails(result: FetchResult2<OnlineImageListResponse>) {
    result.data?.let {
      it.data?.apply {
        list.let {
          it.forEach { image ->
            val selectorService = Axis.getService(ResourceSelectorService::class.java)
            image.path = selectorService?.createPath(image.id, image.url!!)
            val file = File(image.path)
            image.hadDownload = file.isFile && file.exists()
            image.fileLength = if (image.hadDownload) file.length() else 0
            image.mimeType = if (image.hadDownload) {
              URLConnection.guessContentTypeFromName(file.name)
            } else {
              null
            }
          }
        }
      }
    }
  }

  override fun onCleared() {
    super.onCleared()
    EventBus.getDefault().unregister(this)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEventMainThread(res: ResourceInfo?) {
    // Marks each not-yet-downloaded image whose id matches and whose url equals the resource name,
    // copying path, size and MIME type. galleryLiveData is not re-posted, so observers are not
    // notified.
    res?.let {
      val targetList = ArrayList<OnlineImage>()
      images.forEach { image ->
        if (image.id == res.id && res.name == image.url && !image.hadDownload) {
          targetList.add(image)
        }
      }

      targetList.forEach {
        it.hadDownload = true
        it.path = res.path
        it.fileLength = File(res.path).length()
        it.mimeType = res.mimeType
      }
    }
  }

  companion object {
    @JvmStatic
    fun dispatchResponse(viewModel: GalleryListViewModel, result: FetchResult2<OnlineImageListResponse>) {
      viewModel.fillImageDetails(result)
    }
  }
}
