/*
 * Turns the component's picked image into a server-styled image when its input bean has both a
 * style and a target path. It uploads the local file, asks the service for a generation token for
 * that style, and polls the token every 3 seconds for up to a minute. It then downloads the result
 * to the path resolved under inputResourcePath. While this runs, an IntAnimator feeds onValue,
 * which forwards ticks to currentListener as progress. currentListener is set when a run starts
 * and cleared by abort, notifyError and notifyComplete, and isCanceled is checked after each
 * blocking step.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import app.download.DownloadApi
import app.download.DownloadListener2
import app.download.DownloadResult2
import app.common.util.thread.ThreadUtils
import app.editor.handler.InputCallback
import app.editor.handler.InputComponentHandler
import app.editor.handler.InputListener
import app.api.exchange.ExchangeMakeResponse
import app.jalvevan.JalveVan
import app.media.util.FileUtils
import app.media.util.IntAnimator
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import app.log.Logger
import io.reactivex.disposables.Disposable
import tv.athena.util.NetworkUtils
import java.io.File

/**
 * 服务器图片处理器
 * 1.上传图片到服务器
 * 2.根据风格生成新图
 * 3.从服务器下载新图
 */
class InputServerImageHandler(private val context: Context, private val inputResourcePath: String) :
    InputComponentHandler<InputImageComponent>(), IntAnimator.UpdateListener {


    companion object {
        private const val TAG = "InputServerImageHandler"
    }


    /**
     * The listener for the run in progress, or null between runs; onValue and notifyError only
     * reach a caller through it.
     */
    private var currentListener: InputListener? = null

    // 用这个动画模拟进度UI
    private val fakeProgress: IntAnimator by lazy { IntAnimator() }

    /**
     * Read once at construction; when it is null, process2 skips all server work and calls
     * complete().
     */
    private val serverImageService: ServerImageService? = JalveVan.getInstance().getServerImage()

    /**
     * Forwards animator ticks to the current listener. Once currentListener is cleared, ticks are only
     * logged.
     */
    override fun onValue(progress: Int) {
        Logger.info(TAG, "onUpdate $progress")
        currentListener?.onProgress(progress)
    }


    /**
     * Joins inputResourcePath with the bean's relative serverPath; process2 asserts the result is
     * non-null and uses it as the download target.
     */
    private fun resolveAbsolutePath(serverPath: String?): String? =
        VideoEditOptions.getResAbsolutePath(inputResourcePath, serverPath)


    override fun process2(
        inputComponent: InputImageComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean2
        if (serverImageService != null && needServerImage(inputBean)) {
            Logger.info(TAG, "handleBySelf() needServerImage.")
            // The !! throws if the picked URI has no path; a null imageUri leaves the file
            // reference null.
            val inputImageFile = inputComponent.imageUri?.let { File(it.path!!) }
            // When the source image is missing, this returns without calling the listener or
            // complete().
            if (!FileUtils.existsFile(inputImageFile)) {
                Logger.warn(TAG, "handleBySelf() inputImageFile=$inputImageFile")
                Logger.warn(TAG, "handleBySelf() mService=$serverImageService")
                return
            }

            // needServerImage has already required a non-empty serverPath; the !! still throws if
            // path resolution yields null.
            val serverImageAbsolutePath = resolveAbsolutePath(inputBean.serverPath)!!
            val serverImageFile = File(serverImageAbsolutePath)
            // processByServer blocks the calling thread through the upload, the token request and
            // up to a minute of polling.
            processByServer(inputImageFile!!, serverImageFile, inputComponent, listener)
        } else {
            complete()
            Logger.info(TAG, "handleBySelf() no need server image.")
        }
    }


    private fun needServerImage(inputBean: InputBean): Boolean {
        Logger.info(
            TAG,
            "serverStyle=${inputBean.serverStyle}, serverPath=${inputBean.serverPath}"
        )
        // Both fields must be non-empty; a bean with a style but an empty serverPath returns false
        // and is completed without any server call.
        return !TextUtils.isEmpty(inputBean.serverStyle)
                && !TextUtils.isEmpty(inputBean.serverPath)
    }

    /**
     * Ends a canceled run quietly: the listener gets neither onError nor completion, and
     * complete() is not called.
     */
    private fun abort() {
        currentListener = null
        ThreadUtils.post { fakeProgress.cancelAnimator() }
    }

    /**
     * Every call in this file passes only a message and the component, so inputCallback is always
     * null here.
     */
    private fun notifyError(
        errorMsg: String, component: InputImageComponent,inputCallback: InputCallback? = null
    ) {
        Logger.info(TAG, "materialId"+ component.primaryPath)
        Logger.info(TAG, "materialName"+ component.secondaryPath)
        Logger.info(TAG, "onError() $errorMsg")

        // currentListener is cleared right after this call, so onError reaches a listener at most once
        // per run.
        currentListener?.onError(component,  VideoEditException(errorMsg,errorMsg),inputCallback)
        currentListener = null
        ThreadUtils.post { fakeProgress.cancelAnimator() }
    }

    /**
     * Ends a successful run: the listener is detached and the animator cancelled before complete()
     * is called.
     */
    private fun notifyComplete() {
        currentListener = null
        onValue(100)
        ThreadUtils.post { fakeProgress.cancelAnimator() }
        complete()
    }


    /**
     * 1.上传图片到服务器
     * 2.根据风格生成新图
     * 3.从服务器下载新图
     */
    private fun processByServer(
        inputImageFile: File,
        serverImageFile: File,
        component: InputImageComponent,
        inputListener: InputListener
    ) {
        Logger.info(TAG, "process() uploadImage start.")
        // Set before the animator starts, so its first ticks already reach this listener.
        currentListener = inputListener
        // start progress
        ThreadUtils.post {
            // Progress runs from 0 to 98 over 60,000 ms, the same span as the polling timeout;
            // only notifyComplete goes on to 100.
            fakeProgress.configure(0, 98, 1 * 60 * 1000L, this@InputServerImageHandler)
            fakeProgress.start()
        }

        // 1.上传图片到服务器,返回string的图片路径
        val url = serverImageService!!.uploadImage(inputImageFile)
        // Each server call can take a while, so cancellation is checked after it returns and
        // before the next step begins.
        if (inputListener.isCanceled()) {
            Logger.info(TAG, "process() cancel after uploadImage")
            abort()
            return
        }

        // token: 根据图片路径以及风格，获取图片生成的id
        if (url != null && URLUtil.isNetworkUrl(url)) {
            Logger.info(TAG, "process() makeImageByServer start.$url")
            val tokenRsp =
                serverImageService.makeImageByServer(url, component.inputBean2.serverStyle)
            if (inputListener.isCanceled()) {
                Logger.info(TAG, "process() cancel after makeImageByServer")
                abort()
                return
            }

            // Without a token there is nothing to poll, so the run fails at once.
            if (tokenRsp == null) {
                JalveVan.getInstance().statistics.recordValue(
                    "ServerImageHandlerFailed",
                    "获取token失败"
                )
                Logger.info(TAG, "process() Failed to get image from server!")
                notifyError("Failed to get image from server", component)
                return
            }
            Logger.info(TAG, "process() queryServerImageState start.")
            // Wall-clock start for the 60-second polling window.
            val startTime = System.currentTimeMillis()
            // queryServerImageState:  根据tonken获取获取图片的地址
            //默认超时时间
            val timeOut = 60 * 1000L
            var resultData: ExchangeMakeResponse.ExchangeMakeData? = null
            // Counts query attempts for the log only; it does not limit the loop.
            var count = 0

            //这个循环：轮训获取数据服务器的数据，直到有效数据返回
            // 轮询时常：1分钟
            while (true) {
                count++
                Logger.info(TAG, "process() queryServerImageState count=$count")
                if (inputListener.isCanceled()) {
                    Logger.info(TAG, "process() queryServerImageState is canceled")
                    abort()
                    return
                }
                resultData = serverImageService.queryServerImageState(tokenRsp)
                // Checked again after the query so a cancel made during the request ends the run
                // before the exit test and the sleep.
                if (inputListener.isCanceled()) {
                    Logger.info(TAG, "process() queryServerImageState is canceled")
                    abort()
                    return
                }
                //resultData.makeCode != 0 时退出轮询
                if (System.currentTimeMillis() - startTime >= timeOut
                    || (resultData != null && resultData.makeCode != 0)
                ) {
                    // 超时，出错，成功退出
                    break
                }
                // The timeout is only tested after a query, so with fast queries about 21 queries
                // run (at 0, 3, ... 60 s) before the loop stops.
                SystemClock.sleep(3 * 1000L)
            }

            // A null result inside the window keeps the loop polling; a null or 0 still present at
            // exit is treated as a timeout.
            if (resultData == null || resultData.makeCode == 0) {
                JalveVan.getInstance().statistics.recordValue(
                    "ServerImageHandlerFailed",
                    "超时"
                )
                Logger.info(TAG, "process() queryServerImageState timeout and abort")
                notifyError("Get image from server timeout", component)
                return
            }
            // makeCode == 1表示前置的查询状态已经把数据成功返回,下面应该处理直接下载处理后的图片
            //  makeCode == 其它 数据服务器请求异常
            if (resultData.makeCode != 1) {
                // 出错，退出
                JalveVan.getInstance().statistics.recordValue(
                    "ServerImageHandlerFailed",
                    "错误码${resultData.makeCode}"
                )
                Logger.info(
                    TAG,
                    "process() queryServerImageState failed makeCode=${resultData.makeCode}"
                )
                // The message ends with the code in parentheses, for example "(3)" for makeCode 3.
                notifyError(
                    "Get image from server failed." +
                            serverImageService.getMsgByCode(resultData.makeCode) +
                            "(${resultData.makeCode})",
                    component
                )
                return
            }

            // Even with makeCode 1, a result URL that is not http or https fails the run before
            // any download.
            if (!URLUtil.isNetworkUrl(resultData.url)) {
                JalveVan.getInstance().statistics.recordValue(
                    "ServerImageHandlerFailed",
                    "url不正确"
                )
                Logger.info(
                    TAG,
                    "process() queryServerImageState Get empty image url from server."
                )
                notifyError("Get empty image url from server.", component)
                return
            }

            //更据前面queryServerImageState查询轮询到的url下载图片
            Logger.info(TAG, "process() result $resultData")
            // Init runs before each download, so the downloader is set up even on the first run.
            DownloadApi.init(context)
            // The image is saved to the absolute path resolved from serverPath; the run ends in
            // onSuccess or onFailure rather than when this method returns.
            DownloadApi.download(resultData,
                resultData.url,
                serverImageFile.absolutePath,
                object : DownloadListener2<DownloadResult2<*>> {
                    override fun onSubscribe(key: Any?, disposable: Disposable?) {
                    }

                    override fun onLoading(key: Any?, result: DownloadResult2<*>?) {
                    }

                    // The task is cancelled by tag first; success is reported only if the file is
                    // actually present at the target path.
                    override fun onSuccess(tag: Any, result: DownloadResult2<*>) {
                        DownloadApi.cancel(tag)
                        if (inputListener.isCanceled()) {
                            Logger.info(
                                TAG,
                                "process() download image success, but listener is canceled! "
                            )
                            abort()
                            return
                        }
                        if (serverImageFile.exists()) {
                            Logger.info(TAG, "process() download image success.")
                            JalveVan.getInstance().statistics.onEvent(
                                "ServerImageHandlerSuccess"
                            )
                            notifyComplete()
                        } else {
                            Logger.info(TAG, "process() download image not exist.")
                            notifyError("image not exist", component)
                        }
                    }

                    // When result.error is null, the fixed fallback text is recorded in place of
                    // an error message.
                    override fun onFailure(tag: Any, result: DownloadResult2<*>) {
                        DownloadApi.cancel(tag)
                        Logger.error(TAG, "process() download image failed.", result.error)
                        JalveVan.getInstance().statistics.recordValue(
                            "ServerImageHandlerFailed",
                            "下载图片失败"
                        )
                        JalveVan.getInstance().statistics.recordValue(
                            "ServerImageHandlerDownloadResult",
                            result.error.let { if (it == null) "未知错误" else it.message }
                        )
                        notifyError("Failed to download image from server", component)
                    }

                }
            )
        } else {
            JalveVan.getInstance().statistics.recordValue(
                "ServerImageHandlerFailed",
                "上传图片失败"
            )
            // Connectivity is checked only to choose the error message; both branches fail the run
            // the same way.
            if (!NetworkUtils.isNetworkConnected(context)) {
                Logger.warn(TAG, "process() Upload image failed! Network is not available.")
                notifyError("Upload image failed! Network is unavailable.", component)
            } else {
                Logger.warn(TAG, "process() Upload image failed! Network is available.")
                notifyError("Upload image failed.", component)
            }
        }
    }


}
