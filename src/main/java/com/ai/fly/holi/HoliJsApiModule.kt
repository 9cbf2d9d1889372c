/*
 * Serves JavaScript calls for the module named "ui" by dispatching on the method name: saving a
 * remote image or video into the app cache, or showing or hiding a share fragment. The shown
 * fragment is kept in jsShareFragment between calls, so a later hide call or release can dismiss
 * it. Share clicks and successes go back to the page as single-quoted JSON through the JS
 * callback. The return value of invoke is the same fixed serialized result for every method.
 */
package com.ai.fly.holi

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.MimeTypeMap
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.download.DownloadApi
import app.download.DownloadListener2
import app.download.DownloadResult2
import app.filecache.scanMediaFile
import app.log.Logger2
import app.common.util.DownloadTagUtil
import app.web.callback.WebViewHost
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.bean.ResultData
import java.io.File
import tv.athena.core.axis.Axis

@Keep
class HoliJsApiModule : IJsApiModule {
    companion object {
        const val TAG = "HoliJsApiModule"
    }

    //<editor-fold desc="------------------- ShareDialog -------------------">
    private var jsShareFragment: JsShareFragment? = null
    /**
     * Dismisses the fragment only while it is attached, but always clears the reference, so the
     * next show call builds a fresh fragment.
     */
    private fun hideShareDialog() {
        jsShareFragment?.also {
            if (it.isAdded) {
                it.dismiss()
            }
        }
        jsShareFragment = null
    }

    //</editor-fold>

    //<editor-fold desc="------------------- SaveFile -------------------">

    private class FileSaveCallback(
        val file: File,
        val context: android.content.Context
    ) :
        DownloadListener2<DownloadResult2<*>> {
        /**
         * A failed download is only logged with the target path; nothing is reported back to the
         * page.
         */
        override fun onFailure(userData: Any?, response: DownloadResult2<*>?) {
            Logger2.error(TAG, response?.error, "saveFile.fail:${file.absolutePath}")
        }

        override fun onSuccess(userData: Any?, result: DownloadResult2<*>?) {
            Logger2.log(TAG, "saveFile.success:${file.absolutePath}")
            // The context is the one passed to saveFile, held so the finished file can be scanned
            // once the download succeeds.
            scanMediaFile(context, file)
        }
    }

    /**
     * Every failed check returns silently, and the page gets no callback for success or failure.
     */
    private fun saveFile(activity: android.content.Context, param: String) {
        Logger2.log(TAG, "saveFile${Thread.currentThread()}")
        // The permission is only checked here, never requested; without the grant the call does
        // nothing.
        if (ContextCompat
                .checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        Logger2.log(TAG, "saveFile.param:${param}")
        val jsonParse = JsonParser()
        // Malformed text makes the Gson parser throw; valid JSON that is not an object, such as an
        // array, returns early.
        val json: JsonElement = jsonParse.parse(param)
        if (json !is JsonObject) {
            return
        }

        if (!json.has("url") || !json.has("mimeType")) {
            return
        }
        val mimeType = json["mimeType"].asString
        // The type is the text before the slash: "video/mp4" gives "video", which picks the
        // result_video folder, and MimeTypeMap gives the "mp4" extension.
        val type = mimeType.split("/")[0]
        val originUrl = json["url"].asString
        if (!originUrl.startsWith("http") && !originUrl.startsWith("https")
            && !originUrl.startsWith("HTTPS") && !originUrl.startsWith("HTTP")
        ) {
            Logger2.log(TAG, "saveFile url error.url:${originUrl}")
            return
        }
        Logger2.log(TAG, "saveFile origin url:${originUrl}")
        val originExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

        // Hashing the URL gives the same file name for the same URL, which lets the exists check
        // below skip a repeat download.
        val encryptUrl = DownloadTagUtil.hash(originUrl)
        // Any other type, such as "audio/mpeg", saves nothing.
        val file = when (type) {
            "image" -> File(AppCacheFileUtil.getCacheDir("result_image"), "holi_${encryptUrl}.${originExt}")
            "video" -> File(AppCacheFileUtil.getCacheDir("result_video"), "holi_${encryptUrl}.${originExt}")
            else -> return
        }
        Logger2.log(TAG, "saveFile.file:${file.absolutePath}")
        if (!file.exists()) {
            // The download runs asynchronously; its result arrives in FileSaveCallback.
            DownloadApi.download(
                originUrl,
                originUrl,
                file.absolutePath,
                FileSaveCallback(file, activity)
            )
        }
    }

    //</editor-fold>

    override fun invoke(
        method: String,
        param: String,
        callback: IJsApiModule.JsApiCallback?,
        webApi: WebViewHost
    ): String {
        // The service is used to serialize every result and callback payload.
        val service = Axis.getService(IWebViewService::class.java)
        // Unknown method names match no branch and still get the default result below.
        when (method) {
            "saveFile" -> {
                val activity = webApi.getHostActivity()
                saveFile(activity, param)
            }
            "hideShareDialog" -> {
                hideShareDialog()
            }
            "showShareDialog" -> {
                val activity = webApi.getHostActivity()
                // Only FragmentActivity hosts can show the dialog; other hosts are ignored.
                if (activity is FragmentActivity) {
                    val fragmentManager = activity.supportFragmentManager
                    val existFragment = fragmentManager.findFragmentByTag("JsShareFragment")
                    // If a fragment with this tag is already present, nothing is added, so
                    // repeated show calls do not stack dialogs.
                    if (existFragment !is JsShareFragment) {
                        val transaction = fragmentManager.beginTransaction()
                        jsShareFragment =
                            JsShareFragment.newInstance(param).also {
                                it.setListener(object : JsShareFragment.ShareListener {
                                    override fun onShareStarted(sharePlatform: String) {
                                        val callbackData = JsonObject()
                                        callbackData.addProperty("status", "onClick")
                                        callbackData.addProperty("shareType", sharePlatform)
                                        val resultData = ResultData(0, "", callbackData)
                                        Logger2.log(TAG, "onShareClick=>'${service!!.toJson(resultData)}'")
                                        // The JSON is wrapped in single quotes so that the
                                        // callback receives it as a string literal, with code 0
                                        // and status "onClick".
                                        val reloadUrl = "'${service!!.toJson(resultData)}'"
                                        callback?.invokeCallback(reloadUrl)
                                    }

                                    override fun onShareStateChanged(sharePlatform: String) {
                                        val jsonData = JsonObject()
                                        jsonData.addProperty("status", "onSuccess")
                                        jsonData.addProperty("shareType", sharePlatform)
                                        val resultData = ResultData(0, "", jsonData)
                                        val reloadUrl = "'${service!!.toJson(resultData)}'"
                                        callback?.invokeCallback(reloadUrl)
                                        Logger2.log(TAG, "onShareSuccess=>'${service!!.toJson(resultData)}'")
                                    }
                                })
                            }

                        // The fragment goes over the activity's root content view, under the same
                        // tag that the lookup above checks.
                        transaction.add(android.R.id.content, jsShareFragment!!, "JsShareFragment")
                        transaction.commit()
                    }
                }
            }
        }
        // Code -1 is returned for every method; share outcomes reach the page only through the
        // callback.
        val result = ResultData(-1, "", "")
        return service!!.toJson(result)
    }

    override fun moduleName(): String {
        return "ui"
    }

    /**
     * Releasing the module dismisses any share fragment that is still showing.
     */
    override fun release() {
        hideShareDialog()
    }
}
