/*
 * Uploads a pro-edit material and registers it with the server. uploadProEditMaterial first checks
 * that the result video and the material zip exist. It then makes or reuses a JPEG cover and
 * uploads the video, cover and zip one after another, reporting a combined 0–1 progress on the
 * main thread. Finally it posts the three URLs, the video's MD5 and its media info through
 * ProEditPostApi, and maps the server code to a ProMaterialUploadResult.
 */
package com.ai.material.pro.post

import android.graphics.Bitmap
import android.util.Pair
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.video.VideoService
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadPendingData
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.HashMap
import app.filecache.VideoMediaHelper
import app.filecache.VideoMediaInfo
import app.core.net.BaseServiceProxy

import app.upload.log.UploadResult
import app.core.naming.BitmapFileWriter
import app.core.util.supplierByVideo
import app.log.Logger
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = ProEditPostService::class)
class ProEditPostServiceImp : BaseServiceProxy(), ProEditPostService {
    private val TAG = "proPostService"


    /**
     * The same video path always gives the same cache file, so saveCoverImageForVideo can reuse an
     * earlier cover.
     */
    private fun coverPath(videoFile: String): String =
        File(AppCacheFileUtil.getCacheDir("temp"), "cover_pro_" + UrlStringUtils.toFileName(videoFile) + ".jpg").absolutePath


    /**
     * Base64-encoded MD5 of the file content; an IOException is logged and yields an empty string,
     * so the md5 parameter is then sent empty.
     */
    private fun getMD5(curPath: String): String {
        return try {
            BinaryUtil.calculateBase64Md5(curPath)
        } catch (e: IOException) {
            Logger.forTag(TAG).error(e, "get oss md5 error")
            ""
        }
    }

    private fun printThreadName(methodName: String) {
        Logger.info(TAG, ": $methodName:${Thread.currentThread().name}")
    }

    /**
     * 封面处理
     */
    private fun saveCoverImageForVideo(videoPath: String, coverDesPath: String): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { observableEmitter ->
            printThreadName("postProEditMaterial 2")
            if (File(coverDesPath).exists()) {
                observableEmitter.onNext(coverDesPath)
                observableEmitter.onComplete()

            } else {
                val fileProvider = File(videoPath).supplierByVideo()
                val bitmap: Bitmap? = fileProvider.get()
                // Errors are signalled only while the subscriber is still attached.
                if (bitmap == null) {
                    if (!observableEmitter.isDisposed) {
                        observableEmitter.onError(Exception("get thumbnail from $videoPath null"))
                    }
                    return@ObservableOnSubscribe
                }
                // A false return from the writer fails the stream rather than emitting a path with
                // no file behind it.
                if (BitmapFileWriter.write(
                        bitmap, coverDesPath, Bitmap.CompressFormat.JPEG,
                        98
                    )
                ) {
                    observableEmitter.onNext(coverDesPath)
                    observableEmitter.onComplete()
                } else {
                    if (!observableEmitter.isDisposed) {
                        observableEmitter.onError(Exception("save thumbnail from $videoPath null"))
                    }
                }
            }
        })
    }

    /**
     * 依次上传三个文件，返回各文件的上传结果与总进度
     */
    internal fun uploadResFiles(
        coverDesPath: String,
        resZipPath: String,
        effectZipPath: String
    ): Observable<Pair<Array<UploadResult?>, Float>>? {
        // One slot per file, filled by doOnNext as each upload reports. The map reads all three
        // slots, so finished files keep counting toward progress.
        var uploadResults = arrayOfNulls<UploadResult>(3)
        var totalLength = File(coverDesPath).length() + File(resZipPath).length() + File(effectZipPath).length()
        // Clamped to 1 so the division below never divides by zero when every file is empty or
        // missing; File.length gives 0 for a missing file.
        totalLength = if (totalLength > 0) {
            totalLength
        } else {
            1L
        }

        //上传三个文件
        return Observable
            .concat<UploadResult>(
                uploadFileWithCache(coverDesPath)!!.doOnNext { t ->
                    uploadResults[0] = t
                },
                uploadFileWithCache(resZipPath)!!.doOnNext { t ->
                    uploadResults[1] = t
                },
                uploadFileWithCache(effectZipPath)!!.doOnNext { t ->
                    uploadResults[2] = t
                })
            .map { uploadResult ->
                val uploadResult1 = uploadResults[0]
                val uploadResult2 = uploadResults[1]
                val uploadResult3 = uploadResults[2]
                // Example: with files of 100, 200 and 700 bytes, the first done and the second at
                // 150, progress is 250 / 1000 = 0.25. concat runs the uploads in order, so a slot
                // stays null, counted as 0, until its upload starts.
                val currSize = (uploadResult1?.currSize ?: 0L) + (uploadResult2?.currSize ?: 0L) + (uploadResult3?.currSize ?: 0L)
                // Slot order follows the arguments. From uploadProEditMaterial, slot 0 holds the
                // result video, slot 1 the cover and slot 2 the material zip.
                Pair(arrayOf(uploadResult1, uploadResult2, uploadResult3), (currSize.toFloat() / totalLength))
            }

    }

    private fun uploadFileWithCache(videoPath: String): Observable<UploadResult>? {
        // An empty path emits one fixed result with empty strings and does no upload, so concat
        // moves on to the next file.
        if (videoPath.isNullOrEmpty()) {
            return Observable.just(UploadResult("", "", false, 0L, 1L))
        }
        return Axis.getService(VideoService::class.java)!!.uploadFileWithCache(videoPath)
    }

    /**
     * Mutates and returns the same map; a null mediaInfo leaves it unchanged, so size, duration,
     * width and height are then not sent.
     */
    private fun appendVideoMediaInfo(map: HashMap<String, String>, mediaInfo: VideoMediaInfo?): HashMap<String, String> {
        if (mediaInfo != null) {
            map["size"] = mediaInfo.size.toString()
            map["duration"] = mediaInfo.duration.toString()
            map["width"] = mediaInfo.width.toString()
            map["height"] = mediaInfo.height.toString()
        }
        return map
    }

    /**
     * 高级制作
     */
    override fun uploadProEditMaterial(
        postParam: ProMaterialPostParam,
        progressListener: Consumer<Float>?,
    ): Observable<ProMaterialUploadResult>? {
        // Request body for postUserMakeEffect. Nullable fields default to empty strings; URLs, md5
        // and media info are added after the uploads.
        var params = HashMap<String, String>()
        params["min_version"] = postParam.minVersion ?: ""
        params.put("config", postParam.config)
        params.put("bi_id", postParam.bid)
        params.put("parent_id", postParam.patternId ?: "")
        // Each failed check returns one result with a fixed code instead of an error: -33 for the
        // result video, -11 for the material zip.
        if (postParam.effectResultVideoPath.isNullOrEmpty() || !File(postParam.effectResultVideoPath!!).exists()) {
            return Observable.just(ProMaterialUploadResult(-33, -33, "video path error"))
        }
        if (postParam.proMaterialLocalPath.isNullOrEmpty() || !File(postParam.proMaterialLocalPath!!).exists()) {
            return Observable.just(ProMaterialUploadResult(-11, -11, "sky media zip path error"))
        }

        return saveCoverImageForVideo(postParam.effectResultVideoPath!!, coverPath(postParam.effectResultVideoPath!!))
            .flatMap { path ->
                Logger.info(TAG, "[高级编辑]上传视频 封面 skyMedia Res文件")
                // Progress goes to the listener on the main thread, and later steps run back on
                // io. lastElement keeps only the final pair, which holds all three results. On an
                // upload error, the lambda throws a ProMaterialUploadResult with code -44, so the
                // stream fails carrying that object.
                uploadResFiles(postParam.effectResultVideoPath!!, path, postParam.proMaterialLocalPath!!)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { progressListener?.accept(it.second) }
                    .observeOn(Schedulers.io())
                    .lastElement()
                    .toObservable()
                    .onErrorReturn {
                        //-44 上传失败
                        throw ProMaterialUploadResult(-44, -44)
                    }
            }
            .lastElement()
            .toObservable()
            .flatMap {
                // If the upload stream emitted nothing, lastElement completes empty and no request
                // is posted.
                val uploadResults = it.first
                params.put("url", uploadResults?.get(0)?.url ?: "")
                params.put("cover", uploadResults?.get(1)?.url ?: "")
                params.put("video_source", uploadResults?.get(2)?.url ?: "")
                params.put("md5", getMD5(postParam.effectResultVideoPath!!))

                val videoInfo = VideoMediaHelper.getVideoInfo(postParam.effectResultVideoPath!!)
                appendVideoMediaInfo(params, videoInfo)
                Logger.info(TAG, "[高级编辑]postUserMakeEffect")
                //上传制作文件
                getRetrofit(ServerApiType.PHP).create(ProEditPostApi::class.java).postUserMakeEffect(params)
            }
            .lastElement()
            .toObservable()
            .map {
                Logger.info(TAG, "[高级编辑]postUserMakeEffect Result")
                // A non-negative server code gives status 1 and a negative one gives -1. For
                // example, code 0 becomes (1, 0, msg) and code -2 becomes (-1, -2, msg).
                ProMaterialUploadResult(if (it.code >= 0) 1 else -1, it.code, it.msg)
            }
    }

    companion object {
        private val postPendingDataMap = HashMap<String, ProMaterialUploadPendingData>()
    }

}
