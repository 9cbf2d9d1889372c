/*
 * Streams one HTTP response body to disk through a temporary file, reporting progress as it goes.
 * start wraps the body in a ProgressResponseBody whose read callback emits LOADING results, and
 * copies it in 2048-byte chunks to filePath plus ".temp". It then deletes any existing target,
 * renames the temporary file onto it, and emits SUCCESS followed by completion. cancel only sets a
 * flag; the copy loop and the progress callback both check it, and cancelReported limits them to
 * one Canceled error between them.
 */
package app.download.task;

import app.common.rx.ProgressUploadTask;
import app.download.DownloadResult2;
import app.download.DownloadStatus;

import com.dralavo.storage.downloader.RequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileDownloadTask implements ProgressUploadTask<DownloadResult2> {

    public final String filePath;
    public ResponseBody responseBody;

    public volatile boolean canceled = false;

    /**
     * Lets only one Canceled error be sent, whether the progress callback or the end of the copy
     * loop sees cancellation first.
     */
    private boolean cancelReported = false;

    public long currentBytes = 0;

    public long totalBytes = 0;
    public final String url;

    public FileDownloadTask(String filePath, String url, ResponseBody body) {
        this.filePath = filePath;
        this.url = url;
        this.responseBody = body;
    }

    public ProgressCallback<DownloadResult2> emitter;

    //用来接收数据的载体
    @SuppressWarnings("Duplicates")
    @Override
    public void start(ProgressCallback<DownloadResult2> emitter) {
        this.emitter = emitter;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            //创建临时文件, 参数为文件的保存路径
            File file = new File(filePath + ".temp");
            // A parent that exists but is a file is deleted so mkdirs can make a directory there;
            // mkdirs failing gives error -10004. A path with no parent makes getParentFile return
            // null, which ends in the catch block.
            if (!file.getParentFile().exists() ||
                    (file.getParentFile().exists() && !file.getParentFile().isDirectory())) {
                if (file.getParentFile().exists()) {
                    file.getParentFile().delete();
                }
                if (!file.getParentFile().mkdirs()) {
                    emitter.onError(new RequestException(-10004, "make dir file fail"));
                    return;
                }
            }

            if (file.exists()) {
                file.delete();
            }

            ResponseBody responseBodyProgress = new ProgressResponseBody(responseBody, new ProgressResponseBody.ProgressListener2() {
                @Override public void onProgress(long contentLength, long newCurrentBytes) {
                    totalBytes = contentLength;
                    currentBytes = newCurrentBytes;
                    // After cancel, the first further read reports an error instead of progress.
                    if (!isCanceled()) {
                        emitter.onNext(new DownloadResult2(filePath,
                                url, DownloadStatus.LOADING, totalBytes, currentBytes));
                    } else if (!cancelReported) {
                        cancelReported = true;
                        emitter.onError(new RequestException(-10006, "Canceled"));
                    }
                }
            });

            byte[] fileReader = new byte[2048];

            inputStream = responseBodyProgress.byteStream();
            outputStream = new FileOutputStream(file);

            int read;
            // The read happens before the cancel check, so after cancel one more chunk may be read
            // but is never written.
            while ((read = inputStream.read(fileReader)) != -1 && !isCanceled()) {
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();

            // After cancel the temporary file is left in place and the target file is untouched.
            if (!isCanceled()) {
                // if success, rename
                File realFile = new File(filePath);
                // renameTo does not replace an existing file on every platform, so the old target
                // is deleted first.
                if (realFile.exists()) {
                    realFile.delete();
                }

                if (!file.renameTo(realFile)) {
                    emitter.onError(new RequestException(-10004, "rename file fail"));
                    return;
                }

                // totalBytes is -1 here when the response gave no content length.
                emitter.onNext(new DownloadResult2(filePath,
                        url, DownloadStatus.SUCCESS, totalBytes, currentBytes));
                emitter.onComplete();
            } else if (!cancelReported) {
                cancelReported = true;
                emitter.onError(new RequestException(-10006, "Canceled"));
            }
        } catch (Exception e) {
            // Any exception, including a null parent directory, is turned into a single error.
            emitter.onError(RequestException.transformException(e));
        } finally {
            // Close failures are reported through the emitter too.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    emitter.onError(RequestException.transformException(e));
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    emitter.onError(RequestException.transformException(e));
                }
            }
        }

    }


    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        // The copy loop checks the flag after each read, so cancel takes effect on the next chunk
        // and does not interrupt a blocked read.
        canceled = true;
    }
}
