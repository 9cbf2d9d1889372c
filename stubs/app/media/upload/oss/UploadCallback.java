/* Stand-in for the media SDK's OSS upload wrapper (the maker's, served by no registry): only the members the app calls. */
package app.media.upload.oss;

/** Result of one object upload: success with the request and result, an error code, progress in bytes. */
public interface UploadCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    void onError(T1 request, int code);

    void onProgress(T1 request, long currentSize, long totalSize);
}
