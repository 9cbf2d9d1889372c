package app.fly.module.fileloader;

/**
 * What FileLoader tells about one download or upload. key is the url of a download and the file
 * path of an upload; onSuccess gives the saved file (download) or the server's answer (upload).
 */
public interface FileLoadCallback {
    void onStart(String key);

    void onProgress(String key, int progress);

    void onSuccess(String key, String result);

    void onFailure(String key, String message);
}
