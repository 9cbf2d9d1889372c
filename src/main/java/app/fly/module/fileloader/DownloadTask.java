/*
 * Streams a url's body into a temporary file next to the target, reporting percent progress, then
 * moves it into place. LoadTask's run calls load on an engine worker, and end posts the final
 * callback. Cancelling is noticed between reads, or through the stored call, and ends in
 * onFailure.
 */
package app.fly.module.fileloader;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into filePath: the bytes go to "filePath.tmp" first and replace the file only when
 * complete, so a failed or cancelled download leaves no partial file. Callbacks are keyed by url.
 */
public class DownloadTask extends LoadTask {
    private final String filePath;

    public DownloadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String filePath, String url,
                        boolean callOnMainThread, FileLoadCallback callback) {
        super(client, engine, handler, url, callOnMainThread, callback);
        this.filePath = filePath;
    }

    @Override
    void load() {
        post(() -> callback.onStart(url));
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        try {
            File dir = target.getParentFile();
            // A parent directory that cannot be created fails the download before any network
            // request is made.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The call is kept in the shared field so that cancel, run from another thread, can
            // abort a blocked execute or read.
            call = client.newCall(new Request.Builder().url(url).build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        done += n;
                        // contentLength is -1 when the server sends no length, so progress then
                        // only reports the final 100; 4096 of 16384 bytes gives 25.
                        if (total > 0) {
                            progress((int) (done * 100 / total), url);
                        }
                    }
                }
            }
            // The old target is removed before the rename; if either step fails, the catch reports
            // a failure and deletes the temporary file.
            if ((target.exists() && !target.delete()) || !tmp.renameTo(target)) {
                throw new IOException("cannot write " + filePath);
            }
            progress(100, url);
            end(() -> callback.onSuccess(url, filePath));
        } catch (IOException e) {
            // This one delete covers cancelling, HTTP errors and write failures alike, and a
            // cancelled task reports "cancelled" whatever exception the aborted call threw.
            tmp.delete();
            String message = cancelled ? "cancelled" : String.valueOf(e.getMessage());
            FileLoaderLog.error("download " + url + " failed: " + message);
            end(() -> callback.onFailure(url, message));
        }
    }
}
