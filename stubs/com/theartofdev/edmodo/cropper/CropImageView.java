// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by
// Maven Central): shows an image loaded from a uri and crops the largest centred window of the
// requested aspect ratio. Only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private boolean showProgressBar = true;
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    /** Decodes the image on the executor and shows it on the main thread. */
    public void setImageUriAsync(final Uri uri, Executor executor) {
        if (showProgressBar) progressBar.setVisibility(View.VISIBLE);
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap decoded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            final Bitmap result = decoded;
            main.post(() -> {
                bitmap = result;
                imageView.setImageBitmap(result);
                progressBar.setVisibility(View.GONE);
            });
        });
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
        if (!show) progressBar.setVisibility(View.GONE);
    }

    /** Fixes the crop window to aspectRatioX:aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    /**
     * The largest centred window of the set aspect ratio (the whole image when none is set), or
     * null while no image is loaded.
     */
    public Bitmap getCroppedImage() {
        Bitmap src = bitmap;
        if (src == null) return null;
        int w = src.getWidth();
        int h = src.getHeight();
        if (aspectX <= 0 || aspectY <= 0) return Bitmap.createBitmap(src);
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
