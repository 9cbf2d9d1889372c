/*
 * Wraps another request body so its bytes pass through a counting sink that reports upload
 * progress to an optional listener, while length and content type come from the wrapped body.
 */
package app.http2

import android.util.Log
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Buffer
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(private val requestBody: RequestBody, val listener: IProgressListener?) : RequestBody() {
    private var bufferedSink: BufferedSink? = null

    override fun contentLength() = requestBody.contentLength()

    override fun contentType() = requestBody.contentType()

    override fun writeTo(sink: BufferedSink) {
        bufferedSink = Okio.buffer(wrapSink(sink))
        requestBody.writeTo(bufferedSink!!)
        // Flushing pushes the buffered tail through the counting sink, so the last bytes are
        // written and reported.
        bufferedSink?.flush()
    }

    private fun wrapSink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var bytesWritten = 0L
            var totalLength = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // The total is read lazily on the first write; for example, a 3000-byte body
                // written as 2048 then 952 bytes reports (3000, 2048), then (3000, 3000).
                if (totalLength == 0L) {
                    totalLength = contentLength()
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : $totalLength")
                }
                bytesWritten += byteCount
                listener?.onProgress(totalLength, bytesWritten)
            }
        }
    }


}
