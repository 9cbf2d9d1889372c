/*
 * OkHttp interceptor that wraps each response body in SpeedSource, which sums the bytes read and
 * the nanoseconds spent inside read calls and reports both totals to HttpDownloadSpeedMonitor when
 * the body is exhausted or a read fails.
 */
package com.yy.mobile.http.download;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadSpeedIntercepter implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        RealResponseBody body = null;
        ResponseBody realBody = response.body();
        if(realBody != null){
            MediaType mediaType = realBody.contentType();
            // Keeps the original content type and length; a missing type becomes an empty string,
            // and a null body stays null in the rebuilt response.
            body = new RealResponseBody(mediaType == null ? "" : mediaType.toString(), realBody.contentLength(), Okio.buffer(new SpeedSource(realBody.source())));
        }

        Response.Builder builder = response.newBuilder();
        builder.body(body);
        Response res = builder.build();

        return res;
    }

    public class SpeedSource extends ForwardingSource {
        private long mDownloadSize = 0;
        private long mDownloadTime = 0;

        public SpeedSource(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long s,size,d;
            // Only time inside read is counted, on the monotonic elapsed clock, so pauses between
            // reads by the consumer are left out.
            s = SystemClock.elapsedRealtimeNanos();
            try {
                size = super.read(sink, byteCount);
            }catch (Throwable e){
                d = SystemClock.elapsedRealtimeNanos() - s;
                mDownloadTime = mDownloadTime + d;
                HttpDownloadSpeedMonitor.INSTANCE.addDownloadInfo(mDownloadSize, mDownloadTime);
                throw e;
            }

            d = SystemClock.elapsedRealtimeNanos() - s;
            mDownloadTime = (mDownloadTime + d);
            // At end of stream read returns -1; for example, reads of 8192 and 4096 bytes followed
            // by -1 report 12288 bytes with the summed read time.
            if(size>0){
                mDownloadSize = mDownloadSize + size ;
            }else {
                HttpDownloadSpeedMonitor.INSTANCE.addDownloadInfo(mDownloadSize, mDownloadTime);
            }
            return size;
        }
    }
}
