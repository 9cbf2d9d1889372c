package app.fly.module.fileloader;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uploads filePath to url as a multipart form: each of params as a field, then the file as the
 * part "file" (with its name). Callbacks are keyed by the file path; success gives the server's
 * answer text, and an answer that is not HTTP 2xx is a failure.
 */
public class UploadTask extends LoadTask {
    private final String filePath;
    private final HashMap<String, String> params;

    public UploadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String filePath, String url,
                      HashMap<String, String> params, boolean callOnMainThread, FileLoadCallback callback) {
        super(client, engine, handler, url, callOnMainThread, callback);
        this.filePath = filePath;
        this.params = params;
    }

    @Override
    String key() {
        return filePath;
    }

    @Override
    void load() {
        post(() -> callback.onStart(filePath));
        File file = new File(filePath);
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            call = client.newCall(new Request.Builder().url(url).post(form.build()).build());
            if (cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                String answer = body == null ? "" : body.string();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                progress(100, filePath);
                end(() -> callback.onSuccess(filePath, answer));
            }
        } catch (IOException e) {
            String message = cancelled ? "cancelled" : String.valueOf(e.getMessage());
            FileLoaderLog.error("upload " + filePath + " failed: " + message);
            end(() -> callback.onFailure(filePath, message));
        }
    }
}
