/* Stand-in for the media SDK's OSS upload wrapper (the maker's, served by no registry): only the members the app calls. */
package app.media.upload.oss.impl;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bi.minivideo.upload.data.OssUploadParams;

import app.media.upload.oss.OssUploader;
import app.media.upload.oss.UploadCallback;

/**
 * Uploads through the OSS client with the STS credentials of the upload params. Both forms are one
 * put of the whole file (there is no resumable upload). An error gives the HTTP status of the
 * storage's answer, or -1 when it could not be reached.
 */
public class DefaultOssUploader implements OssUploader {
    private final OSS oss;

    public DefaultOssUploader(Context context, OssUploadParams params) {
        oss = new OSSClient(context, params.endpoint,
                new OSSStsTokenCredentialProvider(params.accessKeyId, params.accessKeySecret, params.securityToken),
                new ClientConfiguration());
    }

    @Override
    public void upload(Context context, String bucket, String objectName, String filePath, UploadCallback<Object, Object> callback) {
        simpleUpload(context, bucket, objectName, filePath, callback);
    }

    @Override
    public void simpleUpload(Context context, String bucket, String objectName, String filePath, final UploadCallback<Object, Object> callback) {
        PutObjectRequest request = new PutObjectRequest(bucket, objectName, filePath);
        request.setProgressCallback((r, current, total) -> callback.onProgress(r, current, total));
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                callback.onSuccess(r, result);
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                callback.onError(r, serviceException != null ? serviceException.getStatusCode() : -1);
            }
        });
    }
}
