/*
 * Wraps the TextService from DavinciProvider to fetch background lists, categories and sticker
 * lists asynchronously, reporting each outcome to a ResultCallback as either a Result body or a
 * DeException. Every enqueued call is recorded in activeCalls and removed again by its callback,
 * which lets cancelAll reach whatever is still pending. The three callback classes share
 * dispatchResponse and notifyFailure, so all fetches classify errors the same way.
 */
package davinci.editor.viewmodel

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import com.dralavo.davinci.editor.module.exception.DeException
import davinci.ui.DavinciProvider
import text.network.TextService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DavinciRepository {

    /**
     * Calls enqueued but not yet answered; the matching callback removes its entry on success or
     * failure.
     */
    private val activeCalls: MutableList<Call<*>> = ArrayList()
    /**
     * Read once at construction; if the provider has no service then, every fetch fails at once
     * with code 9008.
     */
    private val service: TextService? = DavinciProvider.service

    fun fetchBgList(cateType: String, page: Int, callback: ResultCallback<Result<BgResult>>) {
        // Here the error callback runs synchronously on the caller's thread, and no call is
        // enqueued.
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }

        val call = service.getBackgrounds(cateType, page)
        activeCalls.add(call)
        call.enqueue(BgCallback(call, this, callback))
    }

    fun fetchCategories(callback: ResultCallback<Result<CategoryResult>>) {
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }
        val call = service.getCategories()
        activeCalls.add(call)
        call.enqueue(CategoryCallback(call, this, callback))
    }

    fun fetchStickers(cateType: String, page: Int, callback: ResultCallback<Result<StickerResult>>) {
        if (service == null) {
            callback.onError(DeException(9008, "DavinciService is null"))
            return
        }
        val call = service.getStickers(cateType, page)
        activeCalls.add(call)
        call.enqueue(StickerCallback(call, this, callback))
    }

    private fun <T> notifyFailure(e: Throwable?, callback: ResultCallback<Result<T>>) {
        // A cancelled call fails with the message "Canceled"; that is dropped, so cancelAll yields
        // no error callbacks. A null throwable also produces no callback.
        if ("Canceled" == e?.message) {
            return
        }

        e?.apply {
            callback.onError(DeException(44004, this.message ?: "Unknown Error"))
        }
    }

    /**
     * Checks run in order and the first match wins: no response gives 44001, a non-2xx status
     * passes that status (e.g. 404) as the code, an empty body gives 44003, and a negative body
     * code such as -1 is passed on with the server's msg. A code of 0 or above counts as success.
     */
    private fun <E, T : Result<E>> dispatchResponse(callback: ResultCallback<T>, response: Response<T>?) {
        when {
            response == null -> {
                callback.onError(DeException(44001, "response is null"))
            }
            !response.isSuccessful -> {
                callback.onError(DeException(response.code(), "response is not successful"))
            }
            response.body() == null -> {
                callback.onError(DeException(44003, "body is null"))
            }
            response.body()!!.code < 0 -> {
                callback.onError(DeException(response.body()!!.code, response.body()!!.msg
                        ?: "Server Error!"))
            }
            else -> {
                callback.onResponse(response.body()!!)
            }
        }
    }

    class BgCallback(private val call: Call<Result<BgResult>>, private val repository: DavinciRepository,
                     private val callback: ResultCallback<Result<BgResult>>) : Callback<Result<BgResult>> {
        override fun onResponse(call: Call<Result<BgResult>>?, response: Response<Result<BgResult>>?) {
            // Removes the stored call reference, the same object fetchBgList added, rather than
            // the parameter.
            repository.activeCalls.remove(this.call)
            repository.dispatchResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<BgResult>>?, e: Throwable?) {
            repository.activeCalls.remove(this.call)
            repository.notifyFailure(e, callback)
        }
    }

    class CategoryCallback(private val call: Call<Result<CategoryResult>>, private val repository: DavinciRepository,
                           private val callback: ResultCallback<Result<CategoryResult>>) : Callback<Result<CategoryResult>> {
        override fun onResponse(call: Call<Result<CategoryResult>>?, response: Response<Result<CategoryResult>>?) {
            repository.activeCalls.remove(this.call)
            repository.dispatchResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<CategoryResult>>?, e: Throwable?) {
            repository.activeCalls.remove(this.call)
            repository.notifyFailure(e, callback)
        }
    }

    class StickerCallback(private val call: Call<Result<StickerResult>>, private val repository: DavinciRepository,
                          private val callback: ResultCallback<Result<StickerResult>>) : Callback<Result<StickerResult>> {
        override fun onResponse(call: Call<Result<StickerResult>>?, response: Response<Result<StickerResult>>?) {
            repository.activeCalls.remove(this.call)
            repository.dispatchResponse(callback, response)
        }

        override fun onFailure(call: Call<Result<StickerResult>>?, e: Throwable?) {
            repository.activeCalls.remove(this.call)
            repository.notifyFailure(e, callback)
        }
    }

    /**
     * Skips calls already cancelled, so each pending call is cancelled only once.
     */
    fun cancelAll() {
        for (call in activeCalls) {
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }

}
