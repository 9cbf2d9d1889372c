/*
 * Downloads images over HTTP into a cache directory, naming each file by the md5 of its URL, and
 * reports progress, success and failure to listeners on the main thread. init must run first.
 * loadImage then records the URL and caller tag and hands a DownloadTask to a small pool; the task
 * only enqueues an OkHttp call, and the OkHttp callback streams the body to the cache file.
 * completedUrls works as a stop list: URLs put there by copyLoadingToCompleted or collectTagUrls
 * make a running download abandon its file. All three lists are shared across threads and guarded
 * by the loadingUrls monitor.
 */
package com.dralavo.davinci.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.editor.util.DavinciLog
import app.common.util.DownloadTagUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object DeBitmapLoader {

    /**
     * DownloadTask.run only enqueues an asynchronous call, so these two threads do not by
     * themselves limit how many transfers run at once.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    private lateinit var cacheDir: File
    /**
     * Holds URLs with a download in flight. Its monitor is the lock for all three lists.
     */
    private val loadingUrls = ArrayList<String>()
    /**
     * Has one entry per accepted loadImage call, so collectTagUrls can find URLs by tag. All
     * entries for a URL are dropped when its download ends.
     */
    private val loadTags = ArrayList<LoadTag>()
    /**
     * The download loop removes its own URL from this list and aborts if the URL was present.
     */
    private val completedUrls = ArrayList<String>()
    /**
     * Used only as the flag that checkInitialized tests.
     */
    private var application: Application? = null
    private lateinit var okHttpClient: OkHttpClient

    /**
     * isCached and loadImage throw RuntimeException until this has set application.
     */
    fun init(app: Application, cacheRootDir: File) {
        application = app
        cacheDir = File(cacheRootDir, "image_cache")
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        cacheDir.mkdirs()
    }

    private fun checkInitialized() {
        if (application == null) {
            throw RuntimeException("DeGlideLoader uninitialized")
        }
    }

    /**
     * A null url gives false. Otherwise the result is true whenever a file exists under the URL's
     * md5 name.
     */
    fun isCached(url: String?): Boolean {
        checkInitialized()
        return url?.let {
            val key = md5Key(url)
            File(cacheDir, key).exists()
        } ?: false
    }

    /**
     * Asks every in-flight download to stop. Each one notices at its next throttled check, deletes
     * its file and calls no listener. A download that ends before that check succeeds, and its
     * entry stays here.
     */
    fun copyLoadingToCompleted() {
        synchronized(loadingUrls) {
            completedUrls.addAll(loadingUrls)
        }
    }

    /**
     * Same as copyLoadingToCompleted, but only for URLs loaded under a tag equal to the given one.
     */
    fun collectTagUrls(tag: Any) {
        synchronized(loadingUrls) {
            completedUrls.addAll(
                loadTags.filter {
                    it.tag == tag
                }.map {
                    it.url
                }
            )
        }
    }

    /**
     * The monitor is reentrant, so loadImage can call this while already holding the lock.
     */
    fun isLoading(url: String?): Boolean {
        return synchronized(loadingUrls) { url?.let { loadingUrls.contains(it) } ?: false }
    }

    /**
     * Returns false, and never calls this listener, when the URL is already in flight. It does not
     * consult the cache, so a cached URL is downloaded again.
     */
    fun loadImage(tag: Any, url: String, listener: LoadListener?): Boolean {
        checkInitialized()
        synchronized(loadingUrls) {
            if (isLoading(url)) {
                DavinciLog.logInfo("DeGlideLoader", "$url is loading")
                return false
            }
            // Drops a leftover stop request, for example one added after the previous download's
            // last check. Without this, it would abort the new download at its first check.
            completedUrls.remove(url)
            // Submitting before recording the URL is harmless. The task's callbacks lock the same
            // monitor and so wait until this block exits.
            executor.submit(DownloadTask(url, listener))
            loadingUrls.add(url)
            loadTags.add(LoadTag(tag, url))
        }
        return true
    }

    private fun md5Key(url: String): String {
        return DownloadTagUtil.md5(url)
    }

    /**
     * Gives the same path that isCached checks and DownloadTask writes to.
     */
    fun getCacheFile(url: String): File {
        val key = md5Key(url)
        return File(cacheDir, key)
    }

    /**
     * One is created per loadImage call. The handler is bound to the main looper, so every
     * listener callback runs on the main thread.
     */
    class DownloadTask(val url: String, val listener: LoadListener?) : Runnable {

        private val handler = Handler(Looper.getMainLooper())

        override fun run() {
            val request = Request.Builder()
                .url(url)
                .build()
            val file = getCacheFile(url)
            // enqueue returns at once, and the callbacks below run on an OkHttp thread.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    notifyFailed(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    DavinciLog.logInfo("DeBitmapLoader", "download list ${loadingUrls.size}")
                    try {
                        if (!response.isSuccessful) {
                            notifyFailed(IOException("HTTP ${response.code()}"))
                            return
                        }
                        // Opening the stream truncates any earlier file before the body is
                        // checked.
                        FileOutputStream(file).use { out ->
                            val byteStream = response.body()?.byteStream()
                            if (byteStream == null) {
                                notifyFailed(Exception("response body is null"))
                                return
                            }
                            // A length of -1 (unknown) means no progress is ever reported.
                            val total = response.body()?.contentLength() ?: -1L
                            val buffer = ByteArray(2048)
                            var len: Int
                            var current = 0
                            var lastUpdateTime = System.currentTimeMillis()
                            var deleted = false
                            while (byteStream.read(buffer).also { len = it } != -1) {
                                out.write(buffer, 0, len)
                                current += len
                                // Both the stop check and progress are throttled to one per 300 ms
                                // and happen only after a read returns. A download finishing
                                // within 300 ms gets neither.
                                if (System.currentTimeMillis() - lastUpdateTime > 300) {
                                    // a url listed here was asked to stop; abandon this download
                                    val stopRequested = synchronized(loadingUrls) {
                                        completedUrls.remove(url)
                                    }
                                    if (stopRequested) {
                                        deleted = true
                                        break
                                    }
                                    // Progress is a percentage of total, the body's declared
                                    // content length. For example, 512 bytes read of
                                    // 2048 gives 25.
                                    if (total > 0) {
                                        notifyProgress((current * 1.0 / total * 100).toInt())
                                    }
                                    lastUpdateTime = System.currentTimeMillis()
                                }
                            }
                            // Success is reported only when the stream reached its end. An aborted
                            // download calls no listener.
                            if (!deleted) {
                                notifySuccess(file.absolutePath)
                            } else {
                                // The partial file is removed, and loadingUrls and this URL's
                                // loadTags are cleared as on the success and failure paths.
                                file.delete()
                                synchronized(loadingUrls) {
                                    loadingUrls.remove(url)
                                    loadTags.removeAll {
                                        it.url == url
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any read or write error deletes the partial file and reports failure,
                        // which also clears this URL's entries.
                        e.printStackTrace()
                        file.delete()
                        notifyFailed(e)
                    } finally {
                        // Runs on every path, including the early returns.
                        response.body()?.close()
                    }
                    DavinciLog.logInfo("DeBitmapLoader", "download list ${loadingUrls.size}")
                }
            })
        }

        /**
         * The lists are cleared before posting, so the listener already sees isLoading as false
         * and may call loadImage again for the same URL.
         */
        private fun notifySuccess(path: String) {
            synchronized(loadingUrls) {
                loadingUrls.remove(url)
                loadTags.removeAll {
                    it.url == url
                }
            }
            handler.post {
                listener?.onSuccess(url, path)
            }
        }

        private fun notifyFailed(exception: Exception) {
            synchronized(loadingUrls) {
                loadingUrls.remove(url)
                loadTags.removeAll {
                    it.url == url
                }
            }
            handler.post {
                listener?.onFailure(url, exception)
            }
        }

        /**
         * Posts only and touches no shared list, so it needs no lock.
         */
        private fun notifyProgress(progress: Int) {
            handler.post {
                listener?.onProgress(url, progress)
            }
        }
    }

    interface LoadListener {

        fun onProgress(url: String, progress: Int)

        fun onSuccess(url: String, path: String)

        fun onFailure(url: String, error: Exception)
    }

    /**
     * Removal and lookup go by url or tag alone, not by data-class equality.
     */
    data class LoadTag(
        val tag: Any,
        val url: String,
    )
}
