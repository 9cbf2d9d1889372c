/*
 * Lets the user pick an image, optionally checks it for a face, and crops it to the input's width
 * and height, with a mask cropper when a mask resource exists. The result is shown as a thumbnail
 * and stored as the component's select data. Picker results come back under getId() and cropper
 * results under getSubId(), both through onActivityResult. Two files are kept per component:
 * originalFile holds a copy of the picked source so "crop" can start again from it, and outputFile
 * receives the cropped result. Outside code can queue a path with setPendingPath, and it is
 * applied on the next fragment resume.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import app.common.util.thread.ThreadUtils;
import app.jalvevan.JalveVan;
import app.media.util.AppUtil;
import app.media.util.BitmapLoaderKt;
import app.media.util.FileUtils;
import app.media.util.MediaResourceKt;

import java.io.File;

import app.log.Logger;

public class InputImageComponent extends BaseInputComponent<String> {

    private static final String TAG = "InputImageComponent";
    public View rootView;
    public TextView titleView;
    public VeCornerImageView chooseImageView;
    public Uri imageUri;
    public String imagePath;
    public File originalFile;
    public File outputFile;
    public String pendingPath;

    public InputImageComponent(@NonNull Context context, @NonNull ViewGroup container, int rid) {
        super(context, container, rid);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        // Both paths depend only on the key, the ids and the extension, so they are the same on
        // every bind and every pick for this component.
        originalFile = createOriginalFile();
        outputFile = createTmpFile();
        titleView.setText(inputBean.title);
        // A previously stored result that still exists on disk becomes outputFile and is shown at
        // once. A stale path is only logged.
        if (inputBean.selectData instanceof String && !TextUtils.isEmpty((String) inputBean.selectData)) {
            File oldFile = new File((String) inputBean.selectData);
            if (oldFile.exists()) {
                this.outputFile = oldFile;
                imageUri = Uri.fromFile(outputFile);
                // Caches are skipped because the same file path is rewritten by each crop, so a
                // cached bitmap would show the old image.
                Glide.with(chooseImageView).asBitmap()
                        .load(outputFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(chooseImageView);
                Logger.debug(TAG, "setImageURI %s", imageUri);
            } else {
                Logger.warnFormat(TAG, "Origin File Not Exist,Skip %s", oldFile);
            }
        }
        // This runs after the block above, so when parseSelectData yields a resource,
        // setResultImage copies it into the tmp file and displays it again, without deactivating.
        loadInitialResource();
    }

    @Override
    public void initListeners(@NonNull Context context) {
        View.OnClickListener listener = this::onChooseClick;
        titleView.setOnClickListener(listener);
        rootView.setOnClickListener(listener);
        chooseImageView.setOnClickListener(this::onPreviewClick);
    }

    private void onChooseClick(View v) {
        // Rapid repeated taps on the title or the row are dropped here instead of opening the
        // picker several times.
        if (AppUtil.isThrottled(500)) {
            return;
        }
        openImagePicker();
    }

    private void onPreviewClick(View v) {
        // With nothing chosen yet, tapping the thumbnail behaves like choosing. Otherwise it
        // offers replace or crop in a pop window.
        if (imageUri == null) {
            openImagePicker();
            return;
        }
        rootView.setOnClickListener(this::onChooseClick);
        showPopWindow(v);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        rootView = inflater.inflate(R.layout.video_editor_input_img, container, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseImageView = rootView.findViewById(R.id.choose_tv);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false for foreign request codes leaves the result to other components.
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }
        if (requestCode == getId()) {
            UriResource image = getMediaPicker().parseImageResult(requestCode, resultCode, data);
            if (image == null || image.getUri() == null) {
                return false;
            }

            //判断输入图片是否具有人脸
            if (getInputBean().needFaceDetect() && !hasFace(image.getUri())) {
                showFaceDialog(getAppContext().getString(R.string.video_editor_select_a_face_photo), getAppContext().getString(R.string.video_editor_okay), (dialog, which) -> onFaceDialogClick(dialog, which));
                return false;
            }

            // Third-party avatars are used as they are, with no crop step, and the component is
            // deactivated.
            if (image.isThirdPartyAvatar()) {
                // setImage
                setResultImage(image, true);
                return true;
            }
            onImageSelected(image.getUri());
            return true;
        } else if (requestCode == getSubId()) {
            // When the crop is cancelled, the copied source is deleted, so a later "crop" falls
            // back to imageUri. The result is still consumed.
            if (resultCode != Activity.RESULT_OK) {
                if (originalFile != null) {
                    //noinspection ResultOfMethodCallIgnored
                    originalFile.delete();
                }
                return true;
            }
            // If outputFile was lost, the fixed tmp path is rebuilt and accepted only when it
            // holds a non-empty file.
            if (outputFile == null) {
                File f = createTmpFile();
                if (f.exists() && f.length() != 0) {
                    outputFile = f;
                } else {
                    Logger.warn(TAG, "Tmp File had destroy, Skip!");
                    return true;
                }
            }
            imageUri = Uri.fromFile(outputFile);
            Glide.with(chooseImageView)
                    .load(outputFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(chooseImageView);
            Logger.debug(TAG, "setImageURI %s", imageUri);
            // The absolute path of the cropped file becomes the stored value, which bindInputBean
            // reads back from selectData.
            setSelectData(outputFile.getAbsolutePath());
            deactivate();
        }
        return true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applying the path is posted to the main handler instead of run inline, so it happens
        // after the resume call returns.
        if (pendingPath != null) {
            ThreadUtils.getMainHandler().post(this::applyPendingPath);
        }
    }

    private void applyPendingPath() {
        if (pendingPath != null) {
            File file = new File(pendingPath);
            if (file.exists()) {
                onImageSelected(Uri.fromFile(file));
            }
            // The pending path is cleared even when its file is missing, so it is tried only once.
            pendingPath = null;
        }
    }

    public final void onImageSelected(Uri imageUri) {
        // 启动修剪界面，同时把输入文件copy一份
        copyImageFile(imageUri.getPath());
        cropImage(getInputBean(), imageUri);
    }

    public final void copyImageFile(String from) {
        // With a null path nothing is copied. If the copy fails, the partial originalFile is
        // removed.
        if (from == null) {
            return;
        }
        try {
            FileUtils.copyFile(new File(from), originalFile);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FileUtils.forceDelete(originalFile);
            } catch (Exception e1) {
            }
        }

    }

    public void openImagePicker() {
        getMediaPicker()
                .startImagePickerForResult(
                        getFragment(),
                        11,
                        getId(),
                        false,
                        getInputBean().photoTipsUrl,
                        useThirdAvatar(),
                        getFaceDetectionFlags());
    }

    public final void cropImage(InputBean inputBean, Uri imageUri) {
        if (outputFile == null) {
            outputFile = createTmpFile();
        }
        // Mask path: the cropper writes into a rect of width by height, with the mask and the
        // optional background resolved under this key's resource directory.
        if (hasMask()) {
            Rect outputRect = new Rect(0, 0, inputBean.width, inputBean.height);
            File maskFile = new File(VideoEditOptions.getResAbsolutePath(getKey(), inputBean.mask));
            File bgFile;
            if (TextUtils.isEmpty(inputBean.maskBg)) {
                bgFile = null;
            } else {
                bgFile = new File(VideoEditOptions.getResAbsolutePath(getKey(), inputBean.maskBg));
            }
            Uri bgUri = bgFile == null ? null : Uri.fromFile(bgFile);
            this.imagePath = imageUri.getPath();
            VEMaskImageCropperActivity.launchWithBgMask(getFragment(), imageUri, Uri.fromFile(maskFile), bgUri, outputRect, outputFile.getAbsolutePath(), getSubId());
            return;
        }
        VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
        // Aspect ratio and output size are both the bean's width and height. For example, 720 and
        // 1280 give a 720:1280 crop written at 720×1280.
        option.aspectX = option.outputX = inputBean.width;
        option.aspectY = option.outputY = inputBean.height;
        // Format 2 is chosen only for a ".jpg" extension, and every other extension gets 1.
        if (inputBean.pathExtension().equals(".jpg")) {
            option.outputFormat = 2;
        } else {
            option.outputFormat = 1;
        }
        this.imagePath = imageUri.getPath();
        VEImageCropperActivity.start(getFragment(), imageUri, Uri.fromFile(outputFile), option, getSubId());
    }

    public String getImagePath() {
        return imagePath;
    }

    public final File createOriginalFile() {
        // For example, id 3, subId 4 and extension ".png" give "/tmp_img_abc_original_3_4.png"
        // under the key's resource path.
        return new File(VideoEditOptions.getResAbsolutePath(getKey(), "/tmp_img_abc_original_" + (int) getId() + "_" + (int) getSubId() + getInputBean().pathExtension()));
    }

    public final File createTmpFile() {
        return new File(VideoEditOptions.getResAbsolutePath(getKey(), "/tmp_img_abc_ttt_" + (int) getId() + "_" + (int) getSubId() + getInputBean().pathExtension()));
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * 检查是否具有人脸
     */
    public final boolean hasFace(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            // The image is decoded with 1080 by 1080 as its size arguments before the face check.
            // A failed decode counts as having no face.
            bitmap = BitmapLoaderKt.decodeUri(getAppContext(), imageUri, 1080, 1080);
            if (bitmap == null) {
                return false;
            }
            return JalveVan.getInstance().getVenus().hasFace(bitmap);
        } finally {
            // The bitmap is recycled in finally, so it is freed even when the face check throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                //noinspection ConstantConditions
                bitmap.recycle();
            }
        }
    }

    public final boolean hasMask() {
        InputBean input = getInputBean();
        // A mask counts only when its name is non-empty and the resolved file exists and is
        // readable. Otherwise the plain cropper is used.
        if (input.mask != null && input.mask.length() > 0) {
            File file = new File(VideoEditOptions.getResAbsolutePath(getKey(), input.mask));
            return file.exists() && file.canRead();
        }
        return false;
    }

    public final boolean useThirdAvatar() {
        // This is false while there is no fragment or no input bean.
        return getFragment() != null && getInputBean() != null && getInputBean().useThirdAvatar > 0;
    }

    public final void showPopWindow(View parent) {
        new ImagePopWindow(getFragment().getContext(), parent)
                .setClickListener(new ImagePopWindow.ImageClickListener() {
                    @Override
                    public void onReplaceClick() {
                        openImagePicker();
                    }

                    @Override
                    public void onCropClick() {
                        InputBean bean = getInputBean();
                        // Cropping again prefers the saved source copy. Without it, the current
                        // imageUri is used, which may be the already cropped output.
                        Uri uri = originalFile != null && originalFile.exists()
                                ? Uri.fromFile(originalFile) :
                                imageUri;
                        cropImage(bean, uri);
                    }
                });
    }

    @Override
    public boolean onBackPressed(boolean isHook) {
        // With no image chosen, the component blocks leaving unless the bean sets ignoreValid. The
        // tips toast appears only when isHook is true.
        if (this.imageUri == null && !getInputBean().ignoreValid) {
            if (getInputBean() != null && isHook) {
                JalveVan.getInstance().getToast().showText(getInputBean().tips);
            }
            return false;
        }
        return true;
    }

    public final void showFaceDialog(String message, String okStr, DialogInterface.OnClickListener pClick) {
        Activity activity = getFragment().getActivity();
        // If the activity is finishing or destroyed, no dialog is shown and the picker is not
        // reopened.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // activity 正在结束或已销毁时不弹窗
            return;
        }
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(message)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(okStr, pClick)
                .setCancelable(false)
                .show();
    }

    private void onFaceDialogClick(DialogInterface dialog, int which) {
        openImagePicker();
    }

    public final void loadInitialResource() {
        UriResource resource = MediaResourceKt.parseSelectData(getInputBean());
        if (resource != null) {
            setResultImage(resource, false);
        }
    }

    public final void setResultImage(UriResource image, boolean deactive) {
        try {
            File source = new File(image.getUri().getPath());
            // The source is copied twice: into originalFile for later re-cropping, and into the
            // tmp outputFile that is displayed and stored.
            copyImageFile(image.getUri().getPath());
            outputFile = createTmpFile();
            FileUtils.copyFile(source, outputFile);

            imageUri = Uri.fromFile(outputFile);
            imagePath = outputFile.getAbsolutePath();
            Glide.with(chooseImageView)
                    .load(outputFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(chooseImageView);
            setSelectData(outputFile.getAbsolutePath());
            if (deactive) deactivate();
        } catch (Exception e) {
            // Any failure is only reported. Fields set before the failing step keep their new
            // values.
            JalveVan.getInstance().getReport().reportError(e);
        }
    }

    public void setPendingPath(String path) {
        pendingPath = path;
    }
}
