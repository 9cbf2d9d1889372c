/*
 * Fetches gallery categories from the MisaVikInternal service and publishes each non-null result
 * to a LiveData, logging any error from the call or from the response itself.
 */
package app.misavik.ui

import android.app.Application
import app.arch.result.FetchResult2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.log.Logger2
import com.dralavo.misavik.MisaVikInternal
import com.dralavo.misavik.bean.OnlineImage
import androidx.lifecycle.MutableLiveData
import gallery.online.response.OnlineImageCateResponse
import tv.athena.core.axis.Axis

class GalleryCateViewModel(application: Application) : CallViewModel(application) {

  private val cateLiveData = MutableLiveData<FetchResult2<OnlineImageCateResponse>>()
  private val imageLiveData = MutableLiveData<OnlineImage>()

  fun getImageLiveData(): MutableLiveData<OnlineImage> {
    return imageLiveData
  }

  /**
   * The !! makes construction throw if no MisaVikInternal service is registered.
   */
  val service = Axis.getService(MisaVikInternal::class.java)!!

  fun getCateLiveData(): MutableLiveData<FetchResult2<OnlineImageCateResponse>> {
    return cateLiveData
  }

  fun loadCategories() {
    newCall(service.getGalleryCate(),
        object : ResultCallback<FetchResult2<OnlineImageCateResponse>> {
          override fun onCallback(result: CallResult<FetchResult2<OnlineImageCateResponse>>?) {
            // A null result is dropped, leaving the previous LiveData value in place.
            if (result == null) return

            if (result.error != null) {
              Logger2.error("MisaVikViewModel", result.error!!)
            } else if (result.data?.error != null) {
              Logger2.error("MisaVikViewModel", result.data?.error!!)
            }

            // Posted even after an error, so observers must handle a null or error-bearing result.
            cateLiveData.setValue(result.data)
          }
        })
  }
}
