/* Stand-in for the media SDK's OSS upload wrapper (the maker's, served by no registry): only the members the app calls. */
package app.media.upload.oss;

import android.content.Context;

/** Uploads a local file to an OSS bucket under an object name. */
public interface OssUploader {
    /** The large-file upload (the SDK's resumable one). */
    void upload(Context context, String bucket, String objectName, String filePath, UploadCallback<Object, Object> callback);

    /** One plain put of the whole file. */
    void simpleUpload(Context context, String bucket, String objectName, String filePath, UploadCallback<Object, Object> callback);
}
