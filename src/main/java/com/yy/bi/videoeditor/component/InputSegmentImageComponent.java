/*
 * Provides an image input that sends the picked photo through a mask-aware cropper into a
 * per-input temp file and previews the result. A pick (request getId) copies the source into
 * originalFile2, and startCrop launches the cropper, whose result (request getSubId) lands in
 * tempFile. showImage then loads tempFile with Glide, skipping memory and disk caches, and stores
 * its path as select data. Binding restores an earlier result from select data, and the preview
 * popup lets the user replace the image or crop again from the saved original. Crop output names
 * are fixed per input, so the file can be found again if tempFile is null.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import androidx.annotation.NonNull;

import app.jalvevan.JalveVan;
import app.media.util.AppUtil;
import app.media.util.FileUtils;
import app.media.util.MediaResourceKt;
import app.media.util.MediaUtil;

import java.io.File;

import app.log.Logger;

/**
 * Keeps its own views and fields (rootView14, imageView, imageUri2, tempFile) and overrides
 * getView, getImageUri, getImagePath, openImagePicker and onBackPressed so they read this class's
 * state.
 */
public class InputSegmentImageComponent extends InputImageComponent {
    public View rootView14;
    public TextView titleView2;
    public VeCornerImageView imageView;
    /**
     * Path of the image last given to the cropper; getImagePath returns it, so it stays null until
     * a crop starts.
     */
    public String sourcePath;
    public Uri imageUri2;
    public File originalFile2;
    public File tempFile;
    /**
     * Set true when the picked path is not external according to MediaUtil.isExternalPath; only
     * then can startCrop pass a non-zero type.
     */
    public boolean useCache = false;

    public InputSegmentImageComponent(@NonNull Context context, @NonNull ViewGroup parent, int position) {
        super(context, parent, position);
    }

    @Override
    public View getView() {
        return rootView14;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        // Both files are rebuilt on every bind from fixed names, so they point at the same files
        // each time this input is bound.
        originalFile2 = createOriginalTempFile();
        tempFile = createCropTempFile();
        titleView2.setText(inputBean.title);
        // A saved result path in selectData is adopted as tempFile and previewed; if the file is
        // missing, this is only logged.
        if (inputBean.selectData instanceof String && !TextUtils.isEmpty((String) inputBean.selectData)) {
            File file = new File((String) inputBean.selectData);
            if (file.exists()) {
                tempFile = file;
                imageUri2 = Uri.fromFile(tempFile);
                Glide.with(imageView).asBitmap().load(tempFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
                Logger.debug("InputImageComponent", "setImageURI %s", imageUri2);
            } else {
                Logger.warnFile("InputImageComponent", "Origin File Not Exist,Skip %s", file);
            }
        }
        // Runs after the select-data check and can overwrite imageUri2 and tempFile with the Uri
        // parsed from the input bean; it also stores tempFile's path as select data.
        loadSelectedResource();
    }


    @Override
    public void initListeners(@NonNull Context context) {
        // 选择 Image
        View.OnClickListener getImageListener = this::onChooseClick;
        titleView2.setOnClickListener(getImageListener);
        rootView14.setOnClickListener(getImageListener);
        imageView.setOnClickListener(this::onPreviewClick);
    }


    @Override
    public void inflateViews(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        rootView14 = layoutInflater.inflate(R.layout.video_editor_input_img, container, false);
        titleView2 = rootView14.findViewById(R.id.title_tv);
        imageView = rootView14.findViewById(R.id.choose_tv);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }
        // This is a two-stage flow: getId results come from the picker and start a crop, and
        // getSubId results come from the cropper and show its output.
        if (requestCode == getId()) {
            // 返回画廊数据
            UriResource uriResource = getMediaPicker().parseImageResult(requestCode, resultCode, data);
            if (uriResource == null || uriResource.getUri() == null) {
                // Unlike an empty crop result, an empty pick returns false.
                return false;
            }
            if (MediaUtil.isExternalPath(uriResource.getUri().getPath())) {
                useCache = false;
            } else {
                useCache = true;
            }
            // The source is copied before cropping so a later crop from the popup can reopen the
            // unedited image instead of the cropped output.
            backupOriginalImage(uriResource.getUri().getPath());
            //原图已经备份
            if (originalFile2 != null && originalFile2.exists()) {
                startCrop(getInputBean(), Uri.fromFile(originalFile2));
            } else {
                startCrop(getInputBean(), uriResource.getUri());
            }

        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Falls back to the fixed crop file name; a missing or zero-byte file means the
                // output is gone, and the result is dropped.
                if (tempFile == null) {
                    // 临时文件引用丢失时，尝试使用裁剪输出的临时文件
                    File file = createCropTempFile();
                    if (file.exists() && file.length() > 0) {
                        tempFile = file;
                    } else {
                        Logger.warnMessage("InputImageComponent", "Tmp File had destroy, Skip!");
                        return true;
                    }
                }
                imageUri2 = Uri.fromFile(tempFile);
                showImage(true);
            }
        }
        return true;
    }

    private void startCrop(InputBean inputData, Uri imageUri) {
        if (tempFile == null) {
            tempFile = createCropTempFile();
        }
        if (canUseCache()) {
            // The crop rectangle is the template slot size; for example, 720 by 1280 gives Rect(0,
            // 0, 720, 1280). Mask and mask background are optional and resolved against the
            // template folder.
            Rect rect = new Rect(0, 0, inputData.width, inputData.height);
            //从缓存取 mask
            File mask = TextUtils.isEmpty(inputData.mask) ? null : new File(VideoEditOptions.getResAbsolutePath(getKey(), inputData.mask));
            File maskBg = TextUtils.isEmpty(inputData.maskBg) ? null : new File(VideoEditOptions.getResAbsolutePath(getKey(), inputData.maskBg));
            Uri maskUri = mask == null ? null : Uri.fromFile(mask);
            Uri maskBgUri = maskBg == null ? null : Uri.fromFile(maskBg);
            sourcePath = imageUri.getPath();
            // type stays 0 for external picks. For example, useCache with input type
            // "HeadSegmentImage" gives 2, because the comparison ignores case.
            int type  = 0;
            if(useCache){
                if ("segmentimage".equalsIgnoreCase(getInputBean().type)) {
                    type = 1;
                } else if ("headsegmentimage".equalsIgnoreCase(getInputBean().type)) {
                    type = 2;
                } else if ("catdogsegment".equalsIgnoreCase(getInputBean().type)) {
                    type = 3;
                }
            }
            JalveVan.getInstance().getStatistics().recordValue("MaterialUseCacheSegmentImage", useCache?"是":"否");
            VEMaskImageCropperActivity.launchForResult(getFragment(),Uri.fromFile(new File(sourcePath)), maskUri, maskBgUri, rect, tempFile.getAbsolutePath(),type,getSubId());
        } else {
            VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
            option.aspectX = inputData.width;
            option.aspectY = inputData.height;
            option.outputX = inputData.width;
            option.outputY = inputData.height;
            // The output format follows the input's path extension: 2 for ".jpg" and 1 for any
            // other extension.
            if(inputData.pathExtension().equals(".jpg")){
                option.outputFormat = 2;
            }else{
                option.outputFormat = 1;
            }
            sourcePath = imageUri.getPath();
            VEImageCropperActivity.start(getFragment(), imageUri,Uri.fromFile(tempFile),option, getSubId());
        }
    }

    private File createOriginalTempFile(){
        // For example, id 3, subId 4 and extension ".png" give "/tmp_img_abc_original_3_4.png" in
        // the template folder; the crop file follows the same pattern with "ttt".
        return new File(VideoEditOptions.getResAbsolutePath(getKey(), "/" + "tmp_img_abc_original" + "_" + (int) getId() + "_" + (int) getSubId()+getInputBean().pathExtension()));
    }
    private File createCropTempFile() {
        return new File(VideoEditOptions.getResAbsolutePath(getKey(), "/" + "tmp_img_abc_ttt" + "_" + (int) getId() + "_" + (int) getSubId()+getInputBean().pathExtension()));
    }

    /**
     * 备份原始图片文件
     */
    private void backupOriginalImage(String originImagePath) {
        if (originImagePath == null) {
            return;
        }
        try {
            // Deleting a partial copy on failure makes the originalFile2.exists() checks fall back
            // to the picker's Uri.
            FileUtils.copyFile(new File(originImagePath), originalFile2);
        } catch (Exception err) {
            err.printStackTrace();
            try {
                FileUtils.forceDelete(originalFile2);
            } catch (Exception err2) {
                // 删除失败时忽略
            }
        }
    }

    // ----------------------------处理 onChooseClick 逻辑 start----------------------------
    // 选择 Image
    private void onChooseClick(View view) {
        // When AppUtil.isThrottled(500L) reports a throttle, the click is ignored.
        if (AppUtil.isThrottled(500L)) {
            // 重复点击，不让进入
            return;
        }
        // 打开系统/文件选择器
        openImagePicker();
    }
    // ----------------------------处理 onChooseClick 逻辑 end-----------------------------

    // ----------------------------处理 onPreviewClick 逻辑 start----------------------------
    // 选择 Image
    private void onPreviewClick(View view) {
        if (imageUri2 == null) {
            // image uri == null，则跳转选择图片界面
            openImagePicker();
        } else { // image uri != null，弹出更多操作命令框
            // 显示点击操作命令（替换、裁剪）
            showImageOptions(view);
        }
    }


    /**
     * 显示更多操作命令（替换、裁剪）
     *
     * @param view：触发点
     */
    private void showImageOptions(View view) {
        //使用弹窗
        ImagePopWindow popWindow = new ImagePopWindow(getFragment().getContext(), view);
        popWindow.setClickListener(new ImagePopWindow.ImageClickListener() {
            @Override
            public void onReplaceClick() {
                openImagePicker();
            }

            @Override
            public void onCropClick() {
                InputBean inputData = getInputBean();
                // A new crop starts from the backed-up original when it exists, otherwise from the
                // image currently shown.
                Uri uri = originalFile2 != null && originalFile2.exists() ? Uri.fromFile(originalFile2) : imageUri2;
                startCrop(inputData, uri);
            }
        });
    }
    // ----------------------------处理 onPreviewClick 逻辑 end----------------------------

    @Override
    public String getImagePath() {
        return sourcePath;
    }

    private boolean canUseCache() {
        return true;
    }

    private void loadSelectedResource() {
        UriResource uriResource = MediaResourceKt.parseSelectData(getInputBean());
        if (uriResource != null) {
            imageUri2 = uriResource.getUri();
            // tempFile is pointed at the selected file so showImage previews it; with a null Uri,
            // tempFile keeps its earlier value.
            if (imageUri2 != null) {
                //更新tempfile 让预览图生效
                tempFile = new File(imageUri2.getPath());
            }
            showImage(false);
        }
    }

    // 显示抠像
    public final void showImage(boolean needDeactivate) {
        Glide.with(imageView)
                .load(tempFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(imageView);
        Logger.debug("InputImageComponent", "setImageURI %s", imageUri2);
        // bindInputBean reads this stored path back on the next bind to restore the preview.
        setSelectData(tempFile.getAbsolutePath());
        // 隐藏输入框
        if (needDeactivate) {
            deactivate();
        }
    }

    //打开图片选择器
    @Override
    public void openImagePicker() {
        // 直接跳转选择图片界面
        getMediaPicker().startImagePickerForResult(getFragment(), 11,
                MediaUtil.segmentPickType(),getInputBean().photoTipsUrl,getId(),getFaceDetectionFlags());
    }


    @Override
    public Uri getImageUri() {
        return imageUri2;
    }

    @Override
    public boolean onBackPressed(boolean tips) {
        // 1、图片的的输入控件不包含默认进入输入框 2、有imageUri的数据
        if (imageUri2 != null || getInputBean().ignoreValid) {
            return true;
        } else {
            // 返回输入框页，弹出提示
            if (getInputBean() != null && tips) {
                JalveVan.getInstance().getToast().showText(getInputBean().tips);
            }
        }

        return false;
    }

}
