/*
 * Shows an image from an input Uri in a CropImageView, lets the user pick a region, writes the
 * cropped bitmap to an output file path, and then returns RESULT_OK to the caller. A caller
 * launches it through start, which packs the two Uris and an optional CropOption into the intent.
 * onCreate reads them back, and initViews applies the option's aspect ratio. Pressing done runs
 * doCrop, which hands the cropped bitmap to a BitmapSaver on a background thread while a loading
 * dialog is shown. BitmapSaver reports back on the main thread through ErrorCallback: a null
 * exception means success, and any other value means failure.
 */
package com.yy.bi.videoeditor.cropper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.yy.bi.videoeditor.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.editor.base.core.view.TouchListener;
import app.jalvevan.JalveVan;
import app.widget.LoadingDialog2;
import app.common.util.thread.ThreadUtils;
import app.media.util.FileUtils;
import app.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 图片裁切页面
 */
public class VEImageCropperActivity extends AppCompatActivity {

    private static final String INPUT_URI = "INPUT_URI";

    private static final String OUTPUT_URI = "OUTPUT_URI";

    private static final String OPTION = "OPTION";

    private static final String TAG = "VEImageCropperActivity";

    public CropImageView cropImageView;

    public ImageView closeView;

    public ImageView doneView;

    public Uri inputUri;

    public Uri outputUri;

    public CropOption cropOption;

    /**
     * Holds the latest save task. doCrop cancels the previous one before replacing it, and
     * onDestroy cancels it; both do so only by setting its flag.
     */
    public BitmapSaver cropTask;

    /**
     * Created on the first showProgress call and reused for later saves.
     */
    public LoadingDialog2 progressDialog;

    /**
     * Scales, compresses and writes one bitmap on whatever thread runs it, then reports through
     * callback on the main thread. The canceled flag is checked at the start, before compressing
     * and before reporting success.
     */
    public static class BitmapSaver implements Runnable {

        public Bitmap bitmap;
        public CropOption cropOption;

        public interface ErrorCallback {
            public void onError(Exception e);
        }

        /**
         * Bound to the main looper so callback runs on the UI thread, where the activity hides its
         * dialog and finishes.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        public Uri outputUri;

        public ErrorCallback callback;

        public boolean canceled = false;

        public BitmapSaver(Bitmap bitmap, CropOption cropOption, Uri outputUri, ErrorCallback callback) {
            this.bitmap = bitmap;
            this.cropOption = cropOption;
            this.callback = callback;
            this.outputUri = outputUri;
        }

        private void notifyError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        public void cancel() {
            canceled = true;
        }

        /**
         * Also used for success: run posts null once the file is written, and the activity's
         * callback treats null as success.
         */
        public void postError(final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError(e);
                }
            });
        }

        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void run() {
            if (canceled) {
                return;
            }
            FileOutputStream fos = null;
            try {
                // getPath means outputUri must name a local file path. The file is created or
                // truncated here, before any later cancel check.
                fos = new FileOutputStream(outputUri.getPath());
                long beginTime = System.currentTimeMillis();
                // Scaling happens only when both output sizes are positive, and it ignores the
                // crop's aspect: an 800x600 crop with outputX=200 and outputY=200 is written as
                // 200x200.
                if (cropOption != null && cropOption.outputX > 0 && cropOption.outputY > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, cropOption.outputX, cropOption.outputY, false);
                }

                // 取消状态只读取一次, 下面两处判断共用
                boolean canceledBeforeCompress = canceled;
                if (canceledBeforeCompress) {
                    return;
                }

                // PNG is the default, so a null option or any outputFormat other than JPG or WEBP
                // gives PNG.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

                if (cropOption != null) {
                    if (cropOption.outputFormat == CropOption.OUTPUT_FORMAT_JPG) {
                        format = Bitmap.CompressFormat.JPEG;
                    } else if (cropOption.outputFormat == CropOption.OUTPUT_FORMAT_WEBP) {
                        format = Bitmap.CompressFormat.WEBP;
                    }
                }

                if (canceledBeforeCompress) {
                    return;
                }

                // Quality 95 applies to JPEG and WEBP, while PNG is lossless and ignores it. A
                // false return is turned into an exception so it reaches the failure path.
                if (!bitmap.compress(format, 95, fos)) {
                    throw new IOException("Bitmap compress failed");
                }
                long endTime = System.currentTimeMillis();
                long cost = endTime - beginTime;
                long needWait = 5000;
                // 压缩耗时少于 needWait 时, 再等待与耗时相同的时长
                if (cost < needWait) {
                    SystemClock.sleep(cost);
                }
                // Only an uncanceled task reports success; exceptions raised above are reported
                // even after cancel.
                if (!canceled) {
                    postError(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postError(e);
            } finally {
                FileUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * 裁切选项, 不传则全部为默认值
     */
    public static class CropOption implements Serializable {

        /**
         * These are the values for outputFormat. BitmapSaver maps JPG and WEBP to their compress
         * formats and anything else to PNG.
         */
        public static final int OUTPUT_FORMAT_PNG = 1;

        public static final int OUTPUT_FORMAT_JPG = 2;

        public static final int OUTPUT_FORMAT_WEBP = 3;

        /**
         * Used only when both aspectX and aspectY are positive; for example, 16 and 9 fix the crop
         * box to 16:9.
         */
        public int aspectX = -1; // 裁切框宽

        public int aspectY = -1; // 裁切框高

        /**
         * Scaling applies only when both outputX and outputY are positive; -1 keeps the cropped
         * size.
         */
        public int outputX = -1; // 输出

        public int outputY = -1; // 输出

        public int outputFormat = OUTPUT_FORMAT_PNG;
    }

    /**
     * Does nothing when the fragment is null or has no context. The caller gets the outcome under
     * requestCode, with RESULT_OK only after a successful save; cropOption may be null.
     */
    public static void start(Fragment fragment, @NonNull Uri inputUri, @NonNull Uri outputUri, CropOption cropOption, int requestCode) {
        if (fragment != null && fragment.getContext() != null) {
            Logger.debug(TAG, "start inputUri=%s,outputUri=%s", inputUri.toString(), outputUri.toString());
            Intent intent = new Intent(fragment.getContext(), VEImageCropperActivity.class);
            intent.putExtra(INPUT_URI, inputUri);
            intent.putExtra(OUTPUT_URI, outputUri);
            intent.putExtra(OPTION, cropOption);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_image_cropper_activity);
        // Both Uris are dereferenced just below, so a launch without these extras fails here.
        inputUri = getIntent().getParcelableExtra(INPUT_URI);
        outputUri = getIntent().getParcelableExtra(OUTPUT_URI);
        cropOption = (CropOption) getIntent().getSerializableExtra(OPTION);
        Logger.verbose(TAG, "onCreate mInputUri=%s, mOutputUri=%s", inputUri.toString(), outputUri.toString());
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        // The image loads asynchronously on the shared executor, with the view's progress bar
        // shown meanwhile.
        cropImageView.setImageUriAsync(inputUri, ThreadUtils.getExecutor());
        cropImageView.setShowProgressBar(true);
        closeView = findViewById(R.id.ve_image_crop_close);
        doneView = findViewById(R.id.ve_image_crop_done);

        TouchListener touchListener = new TouchListener();
        closeView.setOnTouchListener(touchListener);
        doneView.setOnTouchListener(touchListener);

        closeView.setOnClickListener(this::onCloseClick);
        doneView.setOnClickListener(this::onDoneClick);

        // Without options, setAspectRatio is never called.
        if (cropOption == null) {
            return;
        }
        if (cropOption.aspectX > 0 && cropOption.aspectY > 0) {
            cropImageView.setAspectRatio(cropOption.aspectX, cropOption.aspectY);
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onDoneClick(View view) {
        doCrop();
    }

    public final void doCrop() {
        // When the view returns no bitmap, the page shows a toast and closes without setting a
        // result, so the caller receives the default canceled result.
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            Logger.warn(TAG, "preDoCrop cropped == null");
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_crop_image_fail);
            finish();
            return;
        }
        Logger.info(TAG, "preDoCrop begin");
        // A repeated done tap cancels the earlier saver, which then stops at its next flag check.
        if (cropTask != null && !cropTask.isCanceled()) {
            cropTask.cancel();
        }
        cropTask = new BitmapSaver(cropped, cropOption, outputUri, this::onCropResult);
        showProgress();
        // 在后台线程中保存裁切结果
        ThreadUtils.execute(cropTask);
    }

    /**
     * Runs on the main thread through BitmapSaver.handler. On failure the page stays open, so the
     * user can press done again.
     */
    private void onCropResult(Exception error) {
        hideProgress();
        if (error == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.error(TAG, "CropAsyncTask error", "");
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_failed_to_export_cropped_picture);
        }
    }

    /**
     * Skipped while finishing. Any exception from showing the dialog is only printed, so the save
     * still proceeds.
     */
    public final void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2();
            progressDialog.setMessage(getString(R.string.video_editor_progress_wait));
        }
        try {
            progressDialog.showLoading(this, "ve image loding progress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideProgress() {
        // Dismisses only when the dialog reports it shows as a dialog, so a call before
        // showProgress does nothing.
        if (progressDialog != null && progressDialog.getShowsDialog()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only sets the flag: a compress already under way finishes, but success is no longer
        // posted afterwards.
        if (cropTask != null && !cropTask.isCanceled()) {
            cropTask.cancel();
        }
    }
}
