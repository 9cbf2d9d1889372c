/*
 * Downloads one URL into a sibling "<name>_tmp" file and renames it onto the target only when its
 * length matches the expected size. Progress and the result are reported through an RxJava
 * ObservableEmitter of FileInfo. A non-empty temp file left by an earlier attempt is resumed with
 * an HTTP Range request. Failures go through processException, which maps them to
 * DownloadException and, for retryable codes, calls download again with longer timeouts. Disposing
 * the emitter or calling cancelInside cancels the in-flight call.
 */
package com.yy.mobile.http.download

import com.yy.mobile.http.MetricsUtils
import com.yy.mobile.http.OkhttpClientMgr
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.MD5Utils
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Cancellable
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import app.log.Logger

class Downloader(val url: String,
                 savePath: String,
                 private val mEmitter: ObservableEmitter<FileInfo>,
                 @DownloaderPriority var priority: Int):Comparable<Downloader>{

    private val saveFile = File(savePath)
    /**
     * Partial data is kept here between attempts, so a later request can resume from this file's
     * length.
     */
    private val mTmpSaveFile: File
    private var mCall: Call? = null
    /**
     * Set only after a successful rename, so disposing the emitter afterwards does not cancel a
     * finished call.
     */
    private var mIsCompleted:Boolean = false
    var cancelInside = false
    private var mCurrentRetryCount = 0
    /**
     * Allows three retries, so one download call makes at most four attempts.
     */
    private val mMaxRetryCount = 3//进行3次重试
    /**
     * A unique, increasing number per instance, shared across all downloaders. It appears in logs
     * and orders downloaders of equal priority.
     */
    private val mCurDownloadSerialNo: Int = DOWNLOADER_SERIAL_INCREMENT.incrementAndGet()

    init {

        val parentDir = saveFile.parentFile
        if(!parentDir.exists()){
            parentDir.mkdirs()
        }
        mTmpSaveFile = File(parentDir, "${saveFile.name}_tmp")
        // Runs when the subscriber disposes. Cancelling the call makes a blocking execute or read
        // fail, and processException then sees isDisposed and records a cancellation instead of
        // calling onError.
        mEmitter.setCancellable(object: Cancellable{
            override fun cancel() {
                if(!mIsCompleted){
                    mCall?.cancel()
                }
                Logger.info(TAG, "Emitter Canceled? " + mEmitter.isDisposed + " Completed? " + mIsCompleted)
            }
        })
        Logger.infoFormat(TAG, "Add Downloader SerialNo %s url %s , File: %s ", mCurDownloadSerialNo , url, saveFile.name)
    }

    fun getSaveFile() = saveFile

    /**
     * Marks a cancellation made by the owner rather than the subscriber. processException then
     * skips both the retry and onError.
     */
    fun cancelInside(){
        cancelInside = true
        val call = mCall
        if(call != null){
            call.cancel()
        }
        Logger.info(TAG, "Downloader Canceled Inside SerialNo $mCurDownloadSerialNo")
    }

    override fun toString(): String {
        return "Downloader: SerialNo:$mCurDownloadSerialNo Priority:$priority Url:$url SavePath:${saveFile}"
    }

    fun isCanceled(): Boolean{
        return mEmitter.isDisposed || cancelInside
    }

    /**
     * Every attempt, including each retry that re-enters here, builds a fresh client and request.
     * That is how the current temp-file length and retry count reach the Range header and the
     * timeouts.
     */
    fun download() {
        if(isCanceled()){
            return
        }

        val startTime = System.currentTimeMillis()
        var response: Response? = null
        var fileSize = 0L
        mEmitter.onNext(FileInfo(null, 0 , false, url))
        val newBuilder = OkhttpClientMgr.getIns().getOkHttpClient(5).newBuilder()
        newBuilder.apply {
            connectTimeout(getTimeout(), TimeUnit.SECONDS)
            readTimeout(getTimeout(), TimeUnit.SECONDS)
        }

        val client = newBuilder.build()
        mCall = client.newCall(buildRequest(mTmpSaveFile, url))
        try {
            response = mCall!!.execute()
            Logger.debug(TAG, "Download response Code:${response!!.code()}, url:$url, response spent time millisecond:${System.currentTimeMillis() - startTime}")
            checkDownloadCanceled()
            if (!response.isSuccessful) {
                Logger.error(TAG, "response.code = " + response.code())
                // A 416 status means the stored Range offset cannot be satisfied. Deleting the
                // temp file lets the retry (response codes are retryable) request the whole file.
                if (response.code() == HTTP_CODE_RANGE_INVALID) {
                    mTmpSaveFile.delete()
                }
                throw DownloadException.httpCodeException(response.code())
            }

            // When the target exists and matches the server's Content-MD5, the body is never read
            // and the existing file is reported as complete.
            if(checkDownloadedFileValid(response)){
                Logger.info(TAG, "Downloaded File existed, dont need re download")
                mEmitter.onNext(FileInfo(saveFile, 100, true, url))
                mEmitter.onComplete()
            }else{
                fileSize = getTotalSize(response)
                checkFileSizeValid(response, fileSize)
                copyStream(mEmitter, response, fileSize)
                notifyDownloadResult(mEmitter, fileSize, url)
            }

            val totalSpentTime = System.currentTimeMillis() - startTime
            reportResultCode(MetricsUtils.getUrlPrefix(url), DownloadException.DOWNLOAD_CODE_SUCCESS, totalSpentTime)
            Logger.info(TAG, "Download Success url:$url, fileSize:$fileSize, Total time:$totalSpentTime, speed:${fileSize/totalSpentTime} kb/s")
        }catch (throwable: Throwable){
            processException(throwable, startTime)
        }finally{
            FileUtil.safeClose(response?.body())
        }
    }

    /**
     * Order matters: a disposed emitter takes precedence over cancelInside, which takes precedence
     * over a retry. A cancelled download is therefore never retried and never reported through
     * onError.
     */
    private fun processException(throwable: Throwable, startTime: Long){
        Logger.error(TAG, "Download Error? SerialNo:$mCurDownloadSerialNo $throwable")
        var downException = DownloadException.transformException(throwable)
        if(mEmitter.isDisposed){
            downException = DownloadException.cancelException()
            Logger.info(TAG, "Download url:$url Canceled, Skip throw Exception")
        }else if(cancelInside){
            downException = DownloadException.cancelInsideException()
            Logger.info(TAG, "Download url:$url Canceled Inside, Skip throw Exception")
        }else{
            // The retry is a recursive call to download that reuses the same temp file, so it
            // resumes from whatever was written. This frame returns early and leaves the result
            // report to the nested attempt.
            if(downException.needRetry() && mCurrentRetryCount < mMaxRetryCount){
                Logger.info(TAG, "Download Error url:$url, Error: ${throwable.message}, mCurrentRetryCount${mCurrentRetryCount}")
                mCurrentRetryCount++
                download()
                return
            }else{
                Logger.error(TAG, "Download failed url:$url, , Error:${throwable.message}")
                if(!isCanceled()) {
                    mEmitter.onError(downException)
                }
            }
        }

        reportResultCode(MetricsUtils.getUrlPrefix(url), downException.code, System.currentTimeMillis() - startTime)
    }

    /**
     * Seconds for both the connect and read timeouts: 15, 20, 25 and 30 for retry counts 0 to 3.
     */
    private fun getTimeout(): Long{
        return (15 + mCurrentRetryCount * 5).toLong()
    }

    private fun buildRequest(tmpSaveFile: File, url: String): Request {
        val builder = Request.Builder()
        builder.apply {
            url(url)
            // Resumes only from a non-empty temp file; e.g. 4096 stored bytes give "Range:
            // bytes=4096-". Forcing the network keeps a cached response from answering the ranged
            // request.
            if(tmpSaveFile.exists() && tmpSaveFile.length() > 0){
                addHeader("Range", String.format("bytes=%s-", tmpSaveFile.length()))
                cacheControl(CacheControl.FORCE_NETWORK)
                Logger.infoFormat(TAG, "URL: %s Save File Exist: Range: %s", url,tmpSaveFile.length())
            }
        }
        return builder.build()
    }

    private fun checkDownloadCanceled(){
        if(mEmitter.isDisposed){
            Logger.info(TAG, "Download url:$url Canceled, Skip throw Exception")
            throw DownloadException.cancelException()
        }else if(cancelInside){
            Logger.info(TAG, "Download url:$url Canceled Inside, Skip throw Exception")
            throw DownloadException.cancelInsideException()
        }
    }

    private fun checkDownloadedFileValid(response: Response): Boolean{
        if(!saveFile.exists()){
            return false
        }
        val serverFileMD5 = response.header("content-md5", "")
        return if(serverFileMD5 == ""){//不好判断
            false
        }else serverFileMD5 == MD5Utils.getFileMD5Base64String(saveFile)

    }

    private fun notifyDownloadResult(emitter: ObservableEmitter<FileInfo>, fileSize: Long, url: String){
        if(emitter.isDisposed){
            Logger.info(TAG, "Had been Cancel! Skip notify Result!")
            return
        }
        // A fileSize of -1 means the total was unknown, so the length check is skipped and the
        // temp file is accepted as is.
        if(fileSize != -1L && mTmpSaveFile.length() != fileSize){
            emitter.onError(IOException("Something Error?? File Not Completed?"))
        }else{
            if(saveFile.exists()){
                saveFile.delete()
            }
            if (mTmpSaveFile.renameTo(saveFile)) {
                emitter.onNext(FileInfo(saveFile, 100, true, url))
                mIsCompleted = true
                emitter.onComplete()
            } else {
                emitter.onError(IOException("Rename Failed!:${saveFile.name}"))
            }
        }
    }

    /**
     * Takes the total after "/" in Content-Range, e.g. "bytes 100-999/1000" gives 1000. A missing
     * header, or a value that does not parse as an Int, gives -1.
     */
    private fun parseContentRange(response: Response): Long{
        val contentRange = response.header("Content-Range")
        return try {
            contentRange?.substring(contentRange.indexOf("/") + 1)?.toInt()?.toLong()
        }catch (e: Exception){
            null
        }?: -1L
    }

    /**
     * A 206 response takes the full size from Content-Range and a 200 takes the body length. Any
     * other status gives -1.
     */
    private fun getTotalSize(response: Response): Long{
        return when {
            response.code() == HTTP_CODE_PARTIAL -> {
                parseContentRange(response)
            }
            response.code() == HTTP_CODE_OK -> {
                response.body()!!.contentLength()
            }
            else -> {//其他情况一律返回-1
                -1L
            }
        }
    }

    private fun checkFileSizeValid(response: Response, totalSizeWithRange: Long){
        // For a resumed response, the stored bytes plus this body must equal the total, e.g. 4096
        // + 5904 = 10000. On a mismatch the temp file is deleted and a retryable error is thrown,
        // so the next attempt starts from zero.
        if(response.code() == HTTP_CODE_PARTIAL){//断点请求的需要做校验
            val currentSize = (response.body()?.contentLength() ?: 0L) + mTmpSaveFile.length()
            if(totalSizeWithRange != currentSize){
                Logger.error(TAG, "checkFileSizeValid URL: mUrl Response Size Error! url:$url fileSize: $totalSizeWithRange")
                mTmpSaveFile.delete()
                response.body()?.close()
                throw DownloadException.responseSizeInvalid("checkFileSizeValid File Size Invalid! url:$url File:${mTmpSaveFile.name}")
            }
        }
    }

    private fun copyStream(emitter: ObservableEmitter<FileInfo>, response: Response, totalSize: Long) {
        var inStream: ProgressSource? = null
        var out: BufferedSink? = null
        try{
            // A 206 response appends to the stored bytes. A 200 opens a truncating sink, so a full
            // response overwrites any stale partial data.
            out = if(response.code() == HTTP_CODE_PARTIAL){
                Okio.buffer(Okio.appendingSink(mTmpSaveFile))
            }else{//全量更新
                Okio.buffer(Okio.sink(mTmpSaveFile))
            }
            // Read after the sink is opened, so this is the resumed offset for a 206 and zero for
            // a 200. ProgressSource counts onward from this value.
            val bytesCopied = mTmpSaveFile.length()//已经下载的部分
            inStream = ProgressSource(emitter,
                            bytesCopied,
                            totalSize,
                            response.body()!!.source())
            out.writeAll(inStream)
            out.flush()
            out.close()
            inStream.close()
            response.close()
        }catch (e: Throwable) {
            out?.close()
            inStream?.close()
            response.close()
            throw e
        }
    }

    /**
     * Unequal priorities compare by value, so in ascending order a lower number sorts first. Equal
     * priorities put the higher serial first, e.g. serials 5 and 3 give 3 - 5 = -2.
     */
    override fun compareTo(other: Downloader): Int {
        if(this.priority == other.priority){
            return other.mCurDownloadSerialNo - this.mCurDownloadSerialNo
        }
        return this.priority - other.priority
    }

    private fun reportResultCode(url: String, resultCode: Int, spentTime: Long){
        Logger.debugFormat(TAG, "Http: %s Code: %s Spend: %s", url, resultCode, spentTime)
    }

    companion object {
        private val TAG = "Downloader"
        private const val HTTP_CODE_PARTIAL = 206
        private const val HTTP_CODE_OK = 200
        private const val HTTP_CODE_RANGE_INVALID = 416
        private val DOWNLOADER_SERIAL_INCREMENT = AtomicInteger()
    }
}
