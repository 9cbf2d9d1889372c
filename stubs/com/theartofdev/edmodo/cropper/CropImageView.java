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
        if (!fixedAspectRatio || aspectX <= 0 || aspectY <= 0) return Bitmap.createBitmap(src);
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

    private android.graphics.Rect cropRect;

    /** Sets the crop window in image pixels; getCroppedImage(int, int) cuts that window. */
    public void setCropRect(android.graphics.Rect rect) {
        cropRect = rect == null ? null : new android.graphics.Rect(rect);
    }

    /**
     * The crop window set by setCropRect (else the centred window of the aspect ratio), scaled down
     * to fit reqWidth x reqHeight when larger; null while no image is loaded.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        Bitmap src = bitmap;
        if (src == null) return null;
        Bitmap cropped;
        if (cropRect != null) {
            android.graphics.Rect r = new android.graphics.Rect(cropRect);
            if (!r.intersect(0, 0, src.getWidth(), src.getHeight()) || r.isEmpty()) return getCroppedImage();
            cropped = Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
        } else {
            cropped = getCroppedImage();
        }
        if (reqWidth <= 0 || reqHeight <= 0 || (cropped.getWidth() <= reqWidth && cropped.getHeight() <= reqHeight)) {
            return cropped;
        }
        float scale = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                Math.max(1, Math.round(cropped.getHeight() * scale)), true);
    }

    private boolean fixedAspectRatio = true;

    /** Whether the crop window keeps the set aspect ratio (else the whole image is cut). */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    /** Shows this bitmap and crops from it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Turns the image clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        Bitmap src = bitmap;
        if (src == null) return;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true));
    }
}
