/*
 * Groups blocking file and network helpers: a checked channel-based file copy, free external
 * storage in megabytes, media scanner notification, and two task classes that run OkHttp calls
 * synchronously on the caller's thread. DownloadTask streams a response body to a temp file or a
 * caller-chosen file. It reports start, success and error through DownloadListener2 on the main
 * handler, while progress is reported on the calling thread. UploadTask posts one file as a
 * multipart form and parses the JSON reply with Gson into an ImageUploadResult. Both tasks keep
 * their live Call in a public field and catch request failures, storing the exception on the
 * returned result instead of throwing.
 */
package app.filecache;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.ai.fly.base.bean.DownloadResult;
import com.ai.fly.base.bean.ImageUploadResult;
import com.ai.fly.utils.UploadResourceUtil;
import com.google.gson.Gson;
import com.dralavo.commonutil.util.AppCacheFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log.Logger;
import app.common.util.thread.ThreadUtils;
import app.text.net.OkHttpClientHolder;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class FileUtils {

    /**
     * Closes any Closeable and swallows IOException; null is ignored, so the finally blocks below
     * can close streams that were never opened.
     */
    public static void closeQuietly(java.io.Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (java.io.IOException localIOException) {
            }
        }
    }

    /**
     * Checks both files before copying and turns every Exception, including the checks' own thrown
     * errors, into a printed stack trace and a false return. True means doCopyFile finished and
     * the lengths matched. Missing parent directories of the destination are created first.
     */
    public static boolean copyFile(File senFile, File destFile) {
        try {
            if (senFile == null) {
                throw new NullPointerException("Source must not be null");
            }
            if (destFile == null) {
                throw new NullPointerException("Destination must not be null");
            }
            if (!senFile.exists()) {
                throw new FileNotFoundException("Source '" + senFile + "' does not exist");
            }
            if (senFile.isDirectory()) {
                throw new IOException("Source '" + senFile + "' exists but is a directory");
            }
            if (senFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
                throw new IOException("Source '" + senFile + "' and destination '" + destFile +
                        "' are the same");
            }
            File parentFile = destFile.getParentFile();
            // mkdirs returns false when the directory already exists, so the isDirectory check
            // keeps an existing parent from being reported as a failure.
            if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
            if (destFile.exists() && !destFile.canWrite()) {
                throw new IOException("Destination '" + destFile + "' exists but is read-only");
            }
            doCopyFile(senFile, destFile, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies through FileChannels and throws IOException instead of returning a flag. Only a
     * directory at the destination is rejected here, so direct callers must do the null and
     * existence checks that copyFile does.
     */
    public static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate)
            throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            java.nio.channels.FileChannel input = null;
            java.nio.channels.FileChannel output = null;
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                input = fis.getChannel();
                output = fos.getChannel();
                long size = input.size();
                long pos = 0L;
                long count = 0L;
                while (pos < size) {
                    // Each transfer is capped at 31457280 bytes, and pos advances by what
                    // transferFrom actually moved, so a short transfer continues from the new
                    // position. For a 70000000-byte file the requests are 31457280, 31457280, then
                    // 7085440 if each moves the full count.
                    count = size - pos > 31457280L ? 31457280L : size - pos;
                    pos += output.transferFrom(input, pos, count);
                }
            } finally {
                closeQuietly(output);
                closeQuietly(fos);
                closeQuietly(input);
                closeQuietly(fis);
            }
            // Lengths are compared only after all streams are closed, so a partial copy surfaces
            // as IOException; the timestamp is copied only when the lengths match.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("Failed to copy full contents from '" +
                        srcFile + "' to '" + destFile + "'");
            } else {
                if (preserveFileDate) {
                    destFile.setLastModified(srcFile.lastModified());
                }
                return;
            }
        }
    }

    /**
     * 获取剩余空间大小 -单位MB
     */
    public static long getFreeExternalMb() {
        // Returns -1 when external storage is not mounted; otherwise available blocks times block
        // size, floored to whole MB. Example: 262144 blocks of 4096 bytes give 1073741824 bytes,
        // which is 1024 MB.
        String sdcardState = android.os.Environment.getExternalStorageState();
        long externalStorageLeft = -1;//剩余空间，单位MB
        if (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File tempFile = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(tempFile.getPath());
            externalStorageLeft = (stat.getBlockSizeLong()
                    * stat.getAvailableBlocksLong()) / 1024 / 1024;
        }
        return externalStorageLeft;
    }

    /**
     * Broadcasts a scan request for the file itself. It then asks the scanner to scan the parent
     * directory path on API 19 and up, or sends a media-mounted broadcast for the parent on older
     * releases. Any Throwable, including one from a file with no parent, is only printed.
     */
    public static void scanMediaFile(Context context, File file) {
        try {
            //通知图库更新
            File parentFile = file.getParentFile();
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(scannerIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{parentFile.getAbsolutePath()}, null, null);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(parentFile)));
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Callbacks for DownloadTask. onStart, onSuccess and onError receive a path or message on the
     * main handler, while onProgress is called directly on the downloading thread with bytes read
     * times 100 divided by the Content-Length.
     */
    public static interface DownloadListener2 {
        void onStart(String path);

        void onSuccess(String path);

        void onError(String path);

        void onProgress(int progress);
    }

    /**
     * Fields are read when download() runs, so they must be set before calling it. An empty
     * savePath sends the file to the temp cache directory under a generated name.
     */
    public static class DownloadTask {
        public Object tag;
        public String url;
        public String savePath;
        public DownloadListener2 listener;

        /**
         * Holds the Call of the running download once the request is built; it is null before
         * that.
         */
        public Call httpCall;

        public final DownloadResult download() {

            DownloadResult downloadResult = null;
            boolean canWrite = false;
            Exception exception = null;
            Response response = null;
            InputStream in = null;
            FileOutputStream fos = null;

            // onStart is posted rather than called, so it runs on the main thread, possibly after
            // the request has already begun.
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(savePath);
                    }
                }
            });

            try {
                Request.Builder builder = new Request.Builder();
                if (tag != null) {
                    builder.tag(tag);
                }
                builder.addHeader("Dw-Ua", DeviceInfo.getUserAgent());
                builder.url(url);
                builder.addHeader("Content-Type", "application/octet-stream");
                Request request = builder.build();

                httpCall = OkHttpClientHolder.getClient().newCall(request);
                // execute() blocks this thread until the response headers arrive, so download()
                // must run off the main thread.
                response = httpCall.execute();

                File downloadDir = AppCacheFileUtil.getCacheDir("temp");
                File file = null;

                // Takes the suffix from the last dot before any query string, up to that query.
                // Example: .../clip.mp4?t=1 gives .mp4. A suffix containing a slash, as in
                // host.com/path, or one of 10 or more characters is dropped, so the Content-Type
                // fallback is used.
                String suf = null;
                int start = url.indexOf("?");
                int index = url.lastIndexOf('.', start == -1 ? url.length() : start);
                if (index != -1) {
                    suf = url.substring(index, (start == -1 ? url.length() : start));
                    if (suf.length() >= 10 || suf.indexOf('/') != -1) {
                        suf = null;
                    }
                }

                if (response.isSuccessful()) {
                    in = response.body().byteStream();
                    // Defaults to 1 so the progress divisor stays nonzero when the header is
                    // missing or unparseable. With a Content-Length of 2000, reading 500 bytes
                    // reports 25.
                    long length = 1;
                    try {
                        String h = response.header("Content-Length", "1");
                        length = Long.parseLong(h);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Suffix fallback order: the URL suffix, then the MimeTypes mapping for the
                    // Content-Type header, then .tmp.
                    if (TextUtils.isEmpty(suf)) {
                        suf = MimeTypes.getExtension(response.header("Content-Type"));
                        if (TextUtils.isEmpty(suf)) {
                            suf = ".tmp";
                        }
                    }

                    if (TextUtils.isEmpty(savePath)) {
                        file = new File(downloadDir, "dl_" + System.currentTimeMillis() + suf);
                    } else {
                        // With a savePath, the body is first written to savePath plus .temp and
                        // renamed over savePath only after the stream completes, so an interrupted
                        // download leaves no partial file at savePath. canWrite is captured here
                        // only for the error message.
                        file = new File(savePath + ".temp");
                        file.createNewFile();
                        canWrite = file.canWrite();
                    }

                    fos = new FileOutputStream(file);
                    byte[] buff = new byte[8192];
                    int len;
                    long totalReadBytes = 0;
                    while ((len = in.read(buff)) != -1) {
                        totalReadBytes += len;
                        fos.write(buff, 0, len);
                        if (listener != null) {
                            int progress = (int) ((totalReadBytes * 100) / length);
                            listener.onProgress(progress);
                        }
                    }
                    // Closing here lets the rename run on a fully flushed file. The finally block
                    // closes the streams again for the exception path, which closeQuietly
                    // tolerates.
                    closeQuietly(fos);
                    closeQuietly(in);

                    downloadResult = new DownloadResult();
                    if (!TextUtils.isEmpty(savePath)) {
                        File toFile = new File(savePath);
                        file.renameTo(toFile);
                        downloadResult.file = toFile;
                    } else {
                        downloadResult.file = file;
                    }
                    downloadResult.res = true;

                    File resultFile = downloadResult.file;
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(resultFile.getAbsolutePath());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception, including an I/O failure mid-stream, is logged and reported once
                // through onError with the canWrite flag appended. The same exception is stored on
                // the returned result.
                exception = e;
                Logger.error(e.toString());
                final Exception failure = exception;
                final boolean writable = canWrite;
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(failure.toString() + ", file canWrite:" + writable);
                        }
                    }
                });
            } finally {
                closeQuietly(fos);
                closeQuietly(in);
                closeQuietly(response);
            }

            // A non-successful HTTP status skips both onSuccess and onError and returns a fresh
            // DownloadResult that this code does not fill with res or file.
            if (downloadResult == null) {
                downloadResult = new DownloadResult();
            }
            downloadResult.exception = exception;
            return downloadResult;
        }
    }

    /**
     * Uploads a single file. execute2 allows one run per instance, but upload() has no such guard
     * and can be called directly, as UploadResultPoster does.
     */
    public static class UploadTask {
        public String filePath;
        public File file;
        public Object tag;
        public String uploadUrl = "http://fileupload.example/fileupload";

        public Call httpCall;
        public boolean executed;

        /**
         * filePath is taken from the file here and is what equals compares.
         */
        public UploadTask(Object tag, File file, String uploadUrl) {
            this.file = file;
            this.tag = tag;
            this.uploadUrl = uploadUrl;
            if (file != null) {
                filePath = file.getAbsolutePath();
            }
        }

        /**
         * Has effect only after upload() has created the Call. Cancelling makes the blocking
         * execute throw, and upload records that as the exception.
         */
        public void cancel() {
            if (httpCall != null) {
                httpCall.cancel();
            }
        }

        /**
         * The executed flag is checked and set under the instance lock, so a second call, even
         * from another thread, throws IllegalStateException. The upload itself runs outside the
         * lock.
         */
        public ImageUploadResult execute2() {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("已经执行过");
                }
                executed = true;
            }
            return upload();
        }

        public String getFilePath() {
            return filePath;
        }

        /**
         * Sends the file as form part upload, under its file name, to the URL UploadResourceUtil
         * resolves from uploadUrl, and parses a successful body with Gson. res is set only when
         * the reply carries a non-empty pic. On an exception or a non-success status, the result
         * is a fresh ImageUploadResult with ret -1.
         */
        public final ImageUploadResult upload() {
            ImageUploadResult uploadResult = null;
            Exception exception = null;
            Response response = null;
            try {
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("upload", file.getName(), body);
                MultipartBody multipartBody = builder.build();
                String url = UploadResourceUtil.resolveUploadUrl(uploadUrl);

                Request.Builder httpBuilder = new Request.Builder();
                if (tag != null) {
                    httpBuilder.tag(tag);
                }
                httpBuilder.addHeader("Dw-Ua", DeviceInfo.getUserAgent());
                httpBuilder.url(url);
                httpBuilder.post(multipartBody);
                Request httpRequest = httpBuilder.build();
                httpCall = OkHttpClientHolder.getClient().newCall(httpRequest);
                response = httpCall.execute();
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    uploadResult = new Gson().fromJson(json, ImageUploadResult.class);
                    if (uploadResult != null && !TextUtils.isEmpty(uploadResult.pic)) {
                        uploadResult.res = true;
                    }
                }
            } catch (Exception e) {
                exception = e;
            } finally {
                closeQuietly(response);
            }
            if (uploadResult == null) {
                uploadResult = new ImageUploadResult();
                uploadResult.ret = -1;
            }
            uploadResult.exception = exception;
            return uploadResult;
        }

        /**
         * Two tasks are equal when both filePaths are null or the paths are equal strings; tag,
         * url and the File object are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof UploadTask) {
                UploadTask that = (UploadTask) o;
                return filePath == null && that.filePath == null || filePath != null && filePath.equals(that.filePath);
            }
            return false;
        }
    }

    /**
     * Factory equivalent to calling the constructor.
     */
    public static UploadTask newUploadTask(Object tag, File file, String uploadUrl) {
        return new UploadTask(tag, file, uploadUrl);
    }

}
