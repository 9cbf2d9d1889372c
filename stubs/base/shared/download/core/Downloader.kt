// Stand-in for base.shared.download.core.Downloader of the maker's download library (no registry
// serves it). It hands the work on to OkHttp: the body is written to "<path>_tmp" and renamed to the
// target path once complete.
package base.shared.download.core

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object Downloader {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Emits progress results (state 0) while the body arrives, then one finished result (state 1).
     * Network and file errors end the stream with onError. Disposing cancels the call.
     */
    @JvmStatic
    fun download(url: String, filePath: String): Observable<RequestResult<Any>> {
        return Observable.create { emitter ->
            val target = File(filePath)
            target.parentFile?.mkdirs()
            val tmp = File(target.parentFile, target.name + "_tmp")
            val call = client.newCall(Request.Builder().url(url).build())
            emitter.setCancellable { call.cancel() }
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("download failed: HTTP ${response.code()} for $url")
                }
                val body = response.body() ?: throw IOException("empty body for $url")
                val total = body.contentLength()
                var done = 0L
                var lastReported = -1
                body.byteStream().use { input ->
                    tmp.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val percent = if (total > 0) (done * 100 / total).toInt() else -1
                            if (percent != lastReported) {
                                lastReported = percent
                                emitter.onNext(RequestResult(filePath, url, 0, done, total))
                            }
                        }
                    }
                }
                if (target.exists()) target.delete()
                if (!tmp.renameTo(target)) {
                    throw IOException("cannot move ${tmp.path} to $filePath")
                }
                emitter.onNext(RequestResult(filePath, url, 1, done, if (total > 0) total else done))
                emitter.onComplete()
            }
        }
    }
}
