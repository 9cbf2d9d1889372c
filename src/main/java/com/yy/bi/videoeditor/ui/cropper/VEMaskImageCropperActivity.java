/*
 * Lays one or two mask images over a user photo and saves the part of the photo under a fixed crop
 * rectangle as a PNG. The launch helpers pack the inputs into Intent extras, and initData reads
 * them back. MaskDecodeTask decodes the masks on a worker thread and hands them to showMaskBitmaps
 * on the main thread, which sizes the views through layoutImages. When a segment mode is set,
 * showMaskBitmaps then starts MaskLoadTask, which takes a segmented photo from MaskCache or the
 * Venus service and shows it through showInputImage. Tapping OK runs cropAndSave on a worker
 * thread, and onDestroy cancels the tasks, drops pending main-thread runnables and recycles the
 * mask bitmaps.
 */
package com.yy.bi.videoeditor.ui.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.widget.GestureZoomImageView;

import app.util.DensityUtil2;
import app.common.util.thread.ThreadUtils;
import app.media.util.ExifUtils;
import app.videoeditor.sdk.core.util.MaskCache;
import app.jalvevan.JalveVan;
import app.jalvevan.VenusService2;
import base.videoeditor.core.common.widget.CropTouchListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

public class VEMaskImageCropperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These extra keys are written by launchForResult and read by initData, so both sides must use
     * the same strings.
     */
    private static final String EXT_KEY_CROP_RECT = "ext_key_crop_rect";
    private static final String EXT_KEY_INPUT_URI = "ext_key_input_uri";
    private static final String EXT_KEY_MASK_URI = "ext_key_mask_uri";
    private static final String EXT_KEY_MASK_BG_URI = "ext_key_mask_bg_uri";
    private static final String EXT_KEY_OUTPUT_PATH = "ext_key_output_path";
    private static final String KEY_ENABLE_SEGMENT_OPERATE = "key_enable_segment_operate";

    public ImageView mMaskImageView;
    public ImageView mMaskBgImageView;
    public GestureZoomImageView mFaceImageView;
    public ProgressDialog mProgressDialog;
    /**
     * Set by startCrop and cleared only by onCropTooSmall, so a second OK tap is ignored while a
     * crop is running.
     */
    public boolean mCropping = false;
    /**
     * Holds the crop rectangle from the Intent in mask pixel coordinates, plus the mask's size,
     * which showMaskBitmaps fills in.
     */
    public CropRect mCropRect = new CropRect();
    /**
     * Display pixels per mask pixel, written by layoutImages; cropAndSave multiplies the crop
     * rectangle by it to get view coordinates.
     */
    public float mScale = 1.0f;
    public Uri mInputUri;
    public Uri mMaskUri;
    public Uri mMaskBgUri;
    public String mOutputPath;
    /**
     * Set by MaskLoadTask through setMaskBitmap; cropAndSave stores it in MaskCache under the
     * input URI and mode.
     */
    public Bitmap mMaskBitmap;
    /**
     * 0 shows the input photo directly; 1 runs removeBackground, 3 runs fetchCatDogMask and any
     * other nonzero value runs fetchHead.
     */
    public int mEnableSegmentFlag;
    /**
     * Kept so that a repost or onDestroy can remove the pending runnable from the main handler.
     */
    public Runnable mSetPicRun;
    public Runnable mApplyMaskBg;

    /**
     * Launches with no background mask and segment mode 0.
     */
    public static void launch(Object context, Uri inputUri, Uri maskUri, Rect cropRect, String outputPath, int requestCode) {
        launchWithBgMask(context, inputUri, maskUri, null, cropRect, outputPath, requestCode);
    }

    public static void launchWithBgMask(Object context, Uri inputUri, Uri maskUri, @Nullable Uri maskBgUri, Rect cropRect, String outputPath, int requestCode) {
        launchForResult(context, inputUri, maskUri, maskBgUri, cropRect, outputPath, 0, requestCode);
    }


    /**
     * The context must be a Fragment or an Activity. A Fragment with no context launches nothing,
     * a null context does nothing and any other type throws InvalidParameterException.
     */
    public static void launchForResult(Object context, Uri inputUri, Uri maskUri, @Nullable Uri maskBgUri, Rect cropRect, String outputPath, int segmentOperate, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXT_KEY_INPUT_URI, inputUri);
        intent.putExtra(EXT_KEY_MASK_URI, maskUri);
        intent.putExtra(EXT_KEY_MASK_BG_URI, maskBgUri);
        intent.putExtra(EXT_KEY_CROP_RECT, cropRect);
        intent.putExtra(EXT_KEY_OUTPUT_PATH, outputPath);
        intent.putExtra(KEY_ENABLE_SEGMENT_OPERATE, segmentOperate);

        if (context instanceof Fragment) {
            Fragment f = (Fragment)context;
            if (f.getContext() != null) {
                intent.setClass(f.getContext(), VEMaskImageCropperActivity.class);
                f.startActivityForResult(intent, requestCode);
            }
        } else if (context instanceof Activity) {
            Activity activity = (Activity)context;
            intent.setClass(activity, VEMaskImageCropperActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (context != null) {
            throw new InvalidParameterException("必须传递一个 Fragment 或 Activity");
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_mask_image_cropper_activity);

        mMaskImageView = findViewById(R.id.mask_image_view);
        mMaskBgImageView = findViewById(R.id.mask_image_bg_view);
        mFaceImageView = findViewById(R.id.my_face_image_view);
        mFaceImageView.setOnTouchListener((v, event) -> onImageTouch(v, event));
        initListeners();
        initData();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mDecodeTask != null) {
            mDecodeTask.cancel();
            mDecodeTask = null;
        }
        if (mLoadTask != null) {
            mLoadTask.cancel();
            mLoadTask = null;
        }

        if (mSetPicRun != null) {
            ThreadUtils.getMainHandler().removeCallbacks(mSetPicRun);
        }

        if (mApplyMaskBg != null) {
            ThreadUtils.getMainHandler().removeCallbacks(mApplyMaskBg);
        }

        recycleImageView(mMaskImageView);
        recycleImageView(mMaskBgImageView);
    }

    /**
     * An empty ColorDrawable is swapped in before recycle, so the view never tries to draw a
     * recycled bitmap.
     */
    public final void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
                if (drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                    Bitmap bitmap = drawable.getBitmap();
                    imageView.setImageDrawable(new ColorDrawable());
                    bitmap.recycle();
                }
            }
        }
    }

    public MaskDecodeTask mDecodeTask;
    /**
     * uris[0] is the mask and uris[1] the background, so at least two entries are needed;
     * startMaskDecode always passes two. The WeakReference stops a pending task from keeping a
     * destroyed activity alive.
     */
    public static class MaskDecodeTask implements Runnable {

        public WeakReference<VEMaskImageCropperActivity> activityRef;
        public Uri[] uris;
        public volatile boolean isCancelled;

        public MaskDecodeTask(VEMaskImageCropperActivity activity, Uri... maskUris) {
            this.activityRef = new WeakReference<>(activity);
            this.uris = maskUris;
        }

        public boolean isCancelled() {
            return isCancelled;
        }

        public void cancel() {
            isCancelled = true;
        }

        @Override
        public void run() {
            if (isCancelled()) return;

            // The URI's path is decoded as a file path; a null URI or path gives a null bitmap.
            Bitmap maskBitmap = uris[0] != null && uris[0].getPath() != null ? BitmapFactory.decodeFile(uris[0].getPath()) : null;
            Bitmap maskBgBitmap = uris[1] != null && uris[1].getPath() != null ? BitmapFactory.decodeFile(uris[1].getPath()) : null;
            // Checked again after the slow decode; nothing else owns these bitmaps yet, so they
            // are recycled here.
            if (isCancelled()) {
                //任务被撤销了，取消当前任务，并释放内存
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                }
                if (maskBgBitmap != null && !maskBgBitmap.isRecycled()) {
                    maskBgBitmap.recycle();
                }
                return;
            }

            VEMaskImageCropperActivity activity = activityRef.get();
            // The activity can still be destroyed after this check, which is why showMaskBitmaps
            // checks isDestroyed again on the main thread.
            if (activity != null && !activity.isDestroyed()) {
                //在此方法中，或者主线程OK之前也可能会调用销毁
                VEMaskImageCropperActivity.callShowMaskBitmaps(activity, maskBitmap, maskBgBitmap);
            }
        }
    }




    /**
     * An input URI, at least one of mask or background, an output path and a crop rect are all
     * required; otherwise a toast is shown and the activity finishes. The return is needed because
     * finish does not stop onCreate.
     */
    public void initData() {
        Intent intent = getIntent();
        Rect rect = intent.getParcelableExtra(EXT_KEY_CROP_RECT);
        mInputUri = intent.getParcelableExtra(EXT_KEY_INPUT_URI);
        mMaskUri = intent.getParcelableExtra(EXT_KEY_MASK_URI);
        mMaskBgUri = intent.getParcelableExtra(EXT_KEY_MASK_BG_URI);
        mOutputPath = intent.getStringExtra(EXT_KEY_OUTPUT_PATH);
        mEnableSegmentFlag = intent.getIntExtra(KEY_ENABLE_SEGMENT_OPERATE, 0);
        if (mInputUri == null || (mMaskUri == null && mMaskBgUri == null) || mOutputPath == null ||
                rect == null) {
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_image_error_cancel_crop);
            finish();
            return;
        }

        mCropRect.setRect(rect);

        // 设置脸图片
        if (mEnableSegmentFlag == 0) {
            int rotate = ExifUtils.getExifRotation(mInputUri.getPath());
            mFaceImageView.setInitRotationDegree(rotate);
            mFaceImageView.setImageURI(mInputUri);
            mFaceImageView.reset();

        }

        // The mask decode runs in every mode; in segment modes it also starts MaskLoadTask later,
        // from showMaskBitmaps.
        startMaskDecode();
    }

    public final void initListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_h_mirror).setOnClickListener(this);
        // The touch listener is attached to cancel and OK only; the mirror button gets a click
        // listener alone.
        CropTouchListener l = new CropTouchListener();
        findViewById(R.id.tv_cancel).setOnTouchListener(l);
        findViewById(R.id.tv_ok).setOnTouchListener(l);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            showCancelDialog();
        } else if (v.getId() == R.id.tv_h_mirror) {
            // postScale(-1, 1) mirrors about x = 0, which pushes the image to negative x, and
            // postTranslate shifts it back by the view width. In a 300 px view, x = 10 maps to -10
            // and then to 290. A second tap gives -(-x + w) + w = x, which restores the matrix.
            Matrix matrix = new Matrix();
            matrix.set(mFaceImageView.getImageMatrix());
            matrix.postScale(-1, 1);   //镜像水平翻转
            matrix.postTranslate(mFaceImageView.getWidth(), 0);// 右移动width距离
            mFaceImageView.setImageMatrix(matrix);
        } else if (v.getId() == R.id.tv_ok) {
            startCrop();
        }
    }

    public final void startMaskDecode() {
        // In mode 0 the progress dialog is dismissed in showMaskBitmaps; otherwise it stays up
        // until showInputImage runs or the photo decode fails.
        showProgress();
        mDecodeTask = new MaskDecodeTask(this, mMaskUri, mMaskBgUri);
        ThreadUtils.execute(mDecodeTask);
    }

    public MaskLoadTask mLoadTask;

    /**
     * On a cache miss the photo is decoded within 1.4 times the screen size, so a 1080x1920 screen
     * gives 1512x2688, and then segmented by the mode's Venus call. The result goes on the
     * activity so cropAndSave can cache it.
     */
    public static class MaskLoadTask implements Runnable {

        public WeakReference<VEMaskImageCropperActivity> activityRef;

        public boolean isCancelled() {
            return mIsCancelled;
        }

        public volatile boolean mIsCancelled;
        public Uri inputUri;

        public MaskLoadTask(VEMaskImageCropperActivity activity, Uri inputUri) {
            this.activityRef = new WeakReference<>(activity);
            this.inputUri = inputUri;
        }

        public void cancel() {
            mIsCancelled = true;
        }


        @Override
        public void run() {

            VEMaskImageCropperActivity activity = activityRef.get();
            if (activity != null && !isCancelled()) {

                VenusService2 venus = JalveVan.getInstance().getVenus();
                //此处初始化两张图，一张原始图，一张前景图
                Bitmap maskBitmapGot = MaskCache.get(inputUri, VEMaskImageCropperActivity.getSegmentMode(activity));
                if (maskBitmapGot == null) {
                    Bitmap bitmap = GestureZoomImageView.decodeUri(activity,
                            inputUri, (int)(DensityUtil2.screenWidth() * 1.4f), (int)(DensityUtil2.screenHeight() * 1.4f));
                    // If the decode fails, the progress dialog is closed and the face view stays
                    // empty.
                    if (bitmap == null) {
                        ThreadUtils.runOnMain(activity::dismissProgress);
                        return;
                    }
                    if (VEMaskImageCropperActivity.getSegmentMode(activity) == 1) {
                        maskBitmapGot = venus.removeBackground(bitmap);
                    } else if (VEMaskImageCropperActivity.getSegmentMode(activity) ==3) {
                        maskBitmapGot = venus.fetchCatDogMask(bitmap, true);
                    } else {
                        maskBitmapGot = venus.fetchHead(bitmap);
                    }
                    VEMaskImageCropperActivity.setMaskBitmap(activity, maskBitmapGot);
                }
                //此时如果Activity未销毁，那么就发消息到主线程，将前景设置到mFaceImageView中
                activity = activityRef.get();
                if (activity != null && !isCancelled() && !activity.isDestroyed()) {
                    VEMaskImageCropperActivity.callPostInputImage(activity, maskBitmapGot);
                } else {
                    //被销毁了，那么就释放内存
                    if (maskBitmapGot != null && !maskBitmapGot.isRecycled()) {
                        maskBitmapGot.recycle();

                        if (activity!= null) {
                            VEMaskImageCropperActivity.callDismissProgress(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirming only calls finish and never calls setResult, so the caller gets Android's default
     * RESULT_CANCELED.
     */
    public final void showCancelDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.video_editor_image_crop_tips);
            builder.setNegativeButton(R.string.video_editor_no, null);
            builder.setPositiveButton(R.string.video_editor_yes, (dialog, which) -> onCancelConfirmed(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The mask is dimmed while a finger is down so the photo under it can be seen. Returning false
     * lets GestureZoomImageView still handle the event for panning and zooming.
     */
    private boolean onImageTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mMaskImageView.setAlpha(0.7f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mMaskImageView.setAlpha(1f);
        }
        return false;
    }

    /**
     * Making the face view unclickable blocks gestures while the worker thread reads its state.
     */
    public final void startCrop() {
        if (mCropping)
            return;

        mCropping = true;
        showProgress();
        mFaceImageView.setClickable(false);
        ThreadUtils.execute(this::cropAndSave);
    }

    private void finishWithResult(boolean cropSuccess, Intent intent) {
        // The output path is returned on failure as well; only the result code tells success from
        // failure.
        setResult(cropSuccess ? RESULT_OK : RESULT_CANCELED, intent);
        dismissProgress();
        finish();
    }

    /**
     * rect is in mask pixels and sets the output size, while rectScaled is the same area in view
     * pixels. With rect (100,200,500,600) and mScale 0.5, rectScaled is (50,100,250,300) and the
     * output is 400x400. A side that is 0 in either rect goes to onCropTooSmall on the main
     * thread.
     */
    private void cropAndSave() {
        Rect rectScaled = mCropRect.toScaledRect(mScale);
        Rect rect = mCropRect.toRect();
        if (rect.width() <= 0 || rect.height() <= 0 || rectScaled.width() <= 0 || rectScaled.height() <= 0) {
            ThreadUtils.runOnMain(this::onCropTooSmall);
            return;
        }

        final Bitmap cropBitmap = mFaceImageView.cropImage(rectScaled, rect.width(), rect.height());
        final Intent intent = new Intent();
        intent.putExtra(EXT_KEY_OUTPUT_PATH, mOutputPath);
        final boolean saveOK = saveBitmap(cropBitmap, mOutputPath);
        // Caching lets a later launch with the same input and mode skip segmentation in
        // MaskLoadTask.
        if (this.mMaskBitmap != null) {
            MaskCache.put(mInputUri, this.mMaskBitmap, mEnableSegmentFlag);
        }
        ThreadUtils.runOnMain(() -> finishWithResult(saveOK, intent));
    }

    /**
     * Undoes what startCrop locked, so the user can adjust the image and tap OK again.
     */
    private void onCropTooSmall() {
        mCropping = false;
        dismissProgress();
        mFaceImageView.setClickable(true);
        JalveVan.getInstance().getToast().showResId(R.string.video_editor_image_size_no_confirm);
    }


    /**
     * Returns false after a toast if opening or writing the file throws IOException;
     * try-with-resources closes the stream in every case.
     */
    public final boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream fOut = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_failed_to_export_cropped_picture);
            return false;
        }
        return true;
    }

    public final void showProgress() {
        // One dialog is created lazily and reused, and the isShowing check stops a second show
        // call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getText(R.string.video_editor_please_wait));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public final void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Fits the mask's own size into the screen minus a 45 dp toolbar while keeping its aspect
     * ratio. On a 1080x2340 screen at density 3 the toolbar is 135 px, so maxHeight is 2205; a
     * 720x1280 mask gives min(1.5, 1.72) = 1.5 and views of 1080x1920.
     */
    public final void layoutImages() {
        //当图片获取到以后，计算图片显示区域的大小
        int toolbarHeight = (int)(45 * getResources().getDisplayMetrics().density);
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels - toolbarHeight;

        int originalWidth = mCropRect.width;
        int originalHeight = mCropRect.height;
        float scale = Math.min(maxWidth / (float)originalWidth, maxHeight / (float)originalHeight);
        mScale = scale;
        int visibleWidth = (int)(originalWidth * scale);
        int visibleHeight = (int)(originalHeight * scale);

        FrameLayout.LayoutParams lpMask = (FrameLayout.LayoutParams)mMaskImageView.getLayoutParams();
        lpMask.width = visibleWidth;
        lpMask.height = visibleHeight;
        mMaskImageView.setLayoutParams(lpMask);
        // Both mask views get the same LayoutParams object, and the face view gets the same size,
        // so the mask lines up with the crop coordinates in the view.
        mMaskBgImageView.setLayoutParams(lpMask);

        FrameLayout.LayoutParams lpFace = (FrameLayout.LayoutParams)mFaceImageView.getLayoutParams();
        lpFace.width = visibleWidth;
        lpFace.height = visibleHeight;
        mFaceImageView.setLayoutParams(lpFace);

    }

    /**
     * Called from MaskDecodeTask on a worker thread. A runnable that is still pending is replaced,
     * so only the latest pair of bitmaps is shown.
     */
    public final void postMaskBitmaps(Bitmap maskBitmap, Bitmap maskBgBitmap) {
        if(mSetPicRun != null){
            ThreadUtils.getMainHandler().removeCallbacks(mSetPicRun);
        }
        mSetPicRun = () -> {
            showMaskBitmaps(maskBitmap, maskBgBitmap);
        };
        ThreadUtils.runOnMain(mSetPicRun);
    }
    /**
     * The mask's size, or else the background's, becomes the frame that layoutImages fits to the
     * screen. In segment modes MaskLoadTask starts only after the masks are laid out.
     */
    private void showMaskBitmaps(Bitmap maskBitmap, Bitmap maskBgBitmap) {
        if (isDestroyed()) {
            //被销毁，释放内存
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }

            if (maskBgBitmap != null && !maskBgBitmap.isRecycled()) {
                maskBgBitmap.recycle();
            }
        } else {
            //此时，应该将bitmap显示到ImageView中
            if (mEnableSegmentFlag == 0) {
                dismissProgress();
            }

            //如果前景不为空，并且可用的话
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                mCropRect.width = maskBitmap.getWidth();
                mCropRect.height = maskBitmap.getHeight();
                mMaskImageView.setImageBitmap(maskBitmap);
            } else if(maskBgBitmap != null && !maskBgBitmap.isRecycled()) {
                mCropRect.width = maskBgBitmap.getWidth();
                mCropRect.height = maskBgBitmap.getHeight();
                //如果前景不可用，那么背景至少得可用
            }

            if (maskBgBitmap != null && !maskBgBitmap.isRecycled()) {
                mMaskBgImageView.setImageBitmap(maskBgBitmap);
            }


            layoutImages();

            if (mEnableSegmentFlag != 0) {
                mLoadTask = new MaskLoadTask(this, mInputUri);
                ThreadUtils.execute(mLoadTask);
            }

        }
    }

    /**
     * Called from MaskLoadTask on a worker thread; like postMaskBitmaps, it replaces a pending
     * runnable before posting.
     */
    public final void postInputImage(Bitmap bitmap) {
        if(mApplyMaskBg != null){
            ThreadUtils.getMainHandler().removeCallbacks(mApplyMaskBg);
        }
        mApplyMaskBg = () -> showInputImage(bitmap);
        ThreadUtils.runOnMain(mApplyMaskBg);
    }

    /**
     * The segmented bitmap gets the EXIF rotation of the original file, in the same order of
     * setInitRotationDegree, set image and reset as initData uses.
     */
    private void showInputImage(Bitmap bitmap) {
        if (isDestroyed()) {
            //被销毁，释放内存
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            //此时，应该将bitmap显示到ImageView中
            dismissProgress();
            //未销毁，那么图片就显示到这里
            int rotate = ExifUtils.getExifRotation(mInputUri.getPath());
            mFaceImageView.setInitRotationDegree(rotate);
            mFaceImageView.setImageBitmap(bitmap);
            mFaceImageView.reset();
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_tips_draw_and_zoom);
        }
    }

    // getters and setter
    public static int getSegmentMode(VEMaskImageCropperActivity activity) {
        return activity.mEnableSegmentFlag;
    }

    /**
     * Returns the same bitmap, so the caller can assign and store it in one expression.
     */
    public static Bitmap setMaskBitmap(VEMaskImageCropperActivity activity, Bitmap bitmap) {
        activity.mMaskBitmap = bitmap;
        return bitmap;
    }


    /********************** 以下方法供后台任务回调Activity使用 ************************/
    public static void callPostInputImage(VEMaskImageCropperActivity activity, Bitmap bitmap) {
        activity.postInputImage(bitmap);
    }


    public static void callDismissProgress(VEMaskImageCropperActivity activity) {
        activity.dismissProgress();
    }

    public static void callShowMaskBitmaps(VEMaskImageCropperActivity activity, Bitmap bitmap, Bitmap bgBitmap) {
        activity.postMaskBitmaps(bitmap, bgBitmap);
    }

    /**
     * left, top, right and bottom are the crop edges in mask pixels; width and height are filled
     * in by showMaskBitmaps.
     */
    public static class CropRect {

        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        // 遮罩图片的原始尺寸
        public int width = 0;
        public int height = 0;

        public void setRect(Rect rect) {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }

        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        /**
         * Each edge is scaled and then cast on its own, so 3 × 0.5 = 1.5 becomes 1 and the width
         * can shrink by up to a pixel.
         */
        public Rect toScaledRect(float scale) {
            return new Rect((int)(left * scale), (int)(top * scale), (int)(right * scale), (int)(bottom * scale));
        }
    }
}
