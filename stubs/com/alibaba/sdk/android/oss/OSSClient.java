/* Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk, not served by the build's Maven registry): only the members the app calls. */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads with an HTTP PUT of the file to {endpoint}/{bucket}/{object key} (path style; an endpoint
 * without scheme gets https://), sending the STS security token and access key id, the object's
 * Cache-Control, and reporting progress while the body is written. Runs on OkHttp's own threads.
 */
public class OSSClient implements OSS {
    /**
     * The Authorization header carries only the access key id with no signature, and the key
     * secret is never used; the OSS SDK signs each request with the secret (HMAC-SHA1) and sends
     * OSS id:signature.
     */
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentials;
    private final OkHttpClient http;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentials,
                     ClientConfiguration conf) {
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.credentials = credentials;
        this.http = new OkHttpClient.Builder()
                .connectTimeout(conf.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final File file = new File(request.getUploadFilePath());
        String base = endpoint.endsWith("/") ? endpoint : endpoint + "/";
        Request.Builder b = new Request.Builder()
                .url(base + request.getBucketName() + "/" + request.getObjectKey())
                .put(new ProgressBody(request, file))
                .header("x-oss-security-token", credentials.getSecurityToken())
                .header("Authorization", "OSS " + credentials.getAccessKeyId());
        if (request.getMetadata() != null && request.getMetadata().getCacheControl() != null) {
            b.header("Cache-Control", request.getMetadata().getCacheControl());
        }
        Call call = http.newCall(b.build());
        OSSAsyncTask<PutObjectResult> task = new OSSAsyncTask<>(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                int code = response.code();
                response.close();
                if (code >= 200 && code < 300) {
                    callback.onSuccess(request, new PutObjectResult());
                } else {
                    // Only the status is kept: the body is closed unread, so the error code,
                    // message and request id that the SDK reads from the server's XML error answer
                    // never reach the callback.
                    callback.onFailure(request, null, new ServiceException(code, "put object failed: HTTP " + code));
                }
            }
        });
        return task;
    }

    /** The file as body, reporting the bytes written so far to the request's progress callback. */
    private static final class ProgressBody extends RequestBody {
        private final PutObjectRequest request;
        private final File file;

        ProgressBody(PutObjectRequest request, File file) {
            this.request = request;
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long done = 0;
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (Source source = Okio.source(file)) {
                long n;
                while ((n = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    done += n;
                    if (progress != null) {
                        progress.onProgress(request, done, total);
                    }
                }
            }
        }
    }
}
