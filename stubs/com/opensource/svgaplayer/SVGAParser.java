// Stand-in for com.opensource.svgaplayer.SVGAParser of SVGAPlayer-Android 2.x (not served here).
// Loads an .svga asset's bytes on a worker thread and answers on the main thread: onComplete with an
// SVGAVideoEntity, or onError when the asset cannot be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        if (context == null) {
            return;
        }
        EXECUTOR.execute(() -> {
            byte[] bytes = null;
            try (InputStream in = context.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                bytes = out.toByteArray();
            } catch (Exception ignored) {
            }
            final byte[] data = bytes;
            mainHandler.post(() -> {
                if (callback == null) return;
                if (data != null) callback.onComplete(new SVGAVideoEntity(data));
                else callback.onError();
            });
        });
    }

    /** 2.x parse(assetsName, callback): the same as decodeFromAssets. */
    @Deprecated
    public void parse(String assetsName, ParseCompletion callback) {
        decodeFromAssets(assetsName, callback);
    }
}
