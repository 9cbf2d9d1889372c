/*
 * Crops an image given by an input URI, writes the result to an output URI, and returns RESULT_OK
 * once the file is saved. onCreate reads both URIs and an optional CropOption from the intent.
 * setupCropper loads the image on an IO pool and applies the aspect ratio and initial crop window,
 * and the done button calls saveCroppedImage. That method takes the cropped bitmap on the UI
 * thread and hands it to a SaveCropTask, which scales, encodes and writes it on the IO pool. The
 * task's callback runs on the UI thread, hides the progress dialog, and either finishes or shows a
 * failure toast. A new save, or onDestroy, cancels the task stored in saveTask.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.yy.bimodule.resourceselector.R;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.FileOutputStream;
import java.io.Serializable;

public class ResourceImageCropActivity extends AppCompatActivity {
    public CropOption option;
    public Uri inputUri;
    public Uri outputUri;
    public CropImageView cropImageView;
    public ProgressDialog progressDialog;
    public SaveCropTask saveTask;

    /**
     * Uses the extra keys that onCreate reads back. CropOption travels as Serializable and may be
     * null.
     */
    public static void startCrop(@NonNull Fragment fragment, @NonNull Uri inputUri, @NonNull Uri outputUri, CropOption option, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ResourceImageCropActivity.class);
        intent.putExtra("INPUT_URI", inputUri);
        intent.putExtra("OUTPUT_URI", outputUri);
        intent.putExtra("OPTION", option);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * -1 means unset. Each pair of fields is used only when both values are above zero.
     */
    public static class CropOption implements Serializable {
        public int aspectX = -1;
        public int aspectY = -1;
        public int outputX = -1; //final output image size will be scaled if necessary
        public int outputY = -1;
        public int imgWidth = -1;
        public int imgHeight = -1;
        public int outputFormat = 1; // 1:png 2:jpg 3:webp 4:mp4 ...

        /**
         * Only JPG and WEBP change the encoder in SaveCropTask. PNG, MP4 and any other value all
         * produce PNG.
         */
        public final static int OUTPUT_FORMAT_PNG = 1;
        public final static int OUTPUT_FORMAT_JPG = 2;
        public final static int OUTPUT_FORMAT_WEBP = 3;
        public final static int OUTPUT_FORMAT_MP4 = 4;
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void setupCropper() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageUriAsync(inputUri, YYTaskExecutor.getIOThreadPool());
        cropImageView.setShowProgressBar(true);

        if (option == null) {
            return;
        }

        if (option.aspectX > 0 && option.aspectY > 0) {
            cropImageView.setAspectRatio(option.aspectX, option.aspectY);
        }

        // Both image dimensions must be known, and the rect is given in image pixels.
        if (option.imgWidth > 0 && option.imgHeight > 0) {
            // initial crop window covers 95% of the image, centered
            Rect rect = new Rect(0, 0, (int) (option.imgWidth * 0.95), (int) (option.imgHeight * 0.95));
            // The offset centers the rect. For a 1000x800 image the rect is 950x760, shifted by
            // (1000-950)/2=25 and (800-760)/2=20, so it spans 25,20 to 975,780.
            rect.offset((option.imgWidth - (int) (option.imgWidth * 0.95)) / 2, (option.imgHeight - (int) (option.imgHeight * 0.95)) / 2);
            cropImageView.setCropRect(rect);
        }
    }

    public final void saveCroppedImage() {
        Bitmap img;
        // With a positive output size, the view is asked for the crop at that size. Otherwise the
        // crop is returned at its own size.
        if (option != null && option.outputX > 0 && option.outputY > 0) {
            img = cropImageView.getCroppedImage(option.outputX, option.outputY);
        } else {
            img = cropImageView.getCroppedImage();
        }
        // A null bitmap closes the screen with a retry toast and no setResult call, so the caller
        // receives RESULT_CANCELED.
        if (img == null) {
            Toast.makeText(this, getString(R.string.clip_image_fail_retry), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // cancel(false) does not interrupt a write that is running. It only stops onPostExecute
        // from running for the old task.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(false);
        }
        saveTask = new SaveCropTask(img, option, outputUri, new SaveCropTask.OnSaveListener() {
            @Override
            public void onSaveResult(Exception exception) {
                dismissProgress();
                // No data intent is set, so the caller reads the image from the output URI it
                // supplied.
                if (exception == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ResourceImageCropActivity.this, getString(R.string.clip_image_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The progress dialog is shown before the task is queued, so it is visible while the write
        // runs.
        showProgress();
        saveTask.executeOnExecutor(YYTaskExecutor.getIOThreadPool());
    }

    public final void showProgress() {
        // The dialog is built once and reused across saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.clip_please_wait));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brs_activity_crop_image);

        inputUri = getIntent().getParcelableExtra("INPUT_URI");
        outputUri = getIntent().getParcelableExtra("OUTPUT_URI");
        option = (CropOption) getIntent().getSerializableExtra("OPTION");
        setupCropper();

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the callback from acting on a destroyed activity, but a write already
        // in progress may still complete.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(false);
        }
    }

    public static class SaveCropTask extends AsyncTask<Void, Void, Exception> {
        public Bitmap bitmap;
        public CropOption option;
        public OnSaveListener callback;
        public Uri outputUri;

        public interface OnSaveListener {
            /**
             * callback after save done.
             *
             * @param exception the exception happened when saving, null if no error.
             */
            void onSaveResult(Exception exception);
        }

        public SaveCropTask(Bitmap result, CropOption option, Uri uri, OnSaveListener callback) {
            this.bitmap = result;
            this.option = option;
            this.callback = callback;
            this.outputUri = uri;
        }

        /**
         * Runs on the IO pool. Any exception, including failure to open the output path, is
         * returned instead of thrown, so onPostExecute can report it.
         */
        @Override
        public Exception doInBackground(Void... params) {
            try {
                System.currentTimeMillis();
                // Scales to exactly outputX by outputY without filtering, even though the crop was
                // already requested at that size.
                if (option != null && option.outputX > 0 && option.outputY > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, option.outputX, option.outputY, false);
                }
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                if (option != null) {
                    if (option.outputFormat == CropOption.OUTPUT_FORMAT_JPG) {
                        format = Bitmap.CompressFormat.JPEG;
                    } else if (option.outputFormat == CropOption.OUTPUT_FORMAT_WEBP) {
                        format = Bitmap.CompressFormat.WEBP;
                    }
                }
                // 真正保存图片
                FileOutputStream out = new FileOutputStream(outputUri.getPath());
                // The URI's path is opened as a plain file. Quality 100 is used, which PNG
                // ignores. The finally block closes the stream even when compress or flush throws.
                try {
                    bitmap.compress(format, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        public void onPostExecute(Exception exception) {
            if (callback != null) {
                callback.onSaveResult(exception);
            }
        }
    }
}
