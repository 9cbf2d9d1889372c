/*
 * Lets the user pick, reorder, replace and crop a set of images that fill the image slots
 * described by the input bean's multi-path list, with a thumbnail row in a horizontal
 * RecyclerView. inflateViews must run before bindInputBean, because setupRecycler creates the
 * lists and the adapter that binding and drag sorting use. Picker and cropper results come back
 * through onActivityResult: getId() for the multi picker, getSubId() for a crop, and 1001 for a
 * single replacement. selectedImages holds the user's choice in display order, and images is that
 * list padded to the slot count. Every change rebuilds images and refreshes the adapter, and most
 * of them end by calling deactivate().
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.VeCornerImageView;
import com.yy.bi.videoeditor.widget.VeShadowLayout;

import app.jalvevan.JalveVan;
import app.media.util.BitmapLoaderKt;
import app.media.util.MediaResourceKt;
import app.widget.DragCallback;
import app.widget.DragListener;
import app.util.DensityUtil2;
import app.common.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多图输入控件
 */
public class InputMultiImageComponent extends BaseInputComponent {

    public View rootView;
    public TextView titleView;
    public ImageView chooseImageView;
    public RecyclerView recyclerView;
    public View longPressTips;

    /**
     * Width of one thumbnail in pixels (64dp); onImagesSelected uses it as the scroll step per
     * selected image.
     */
    public final int thumbnailSize = DensityUtil2.dpToPixelSize(64.0f);

    public MultiImageAdapter adapter;
    /**
     * Padded view of selectedImages, at least as long as the slot count, so each slot has an
     * image; getImages, getDisplayImages and onBackPressed read this list.
     */
    public List<UriResource> images;
    /**
     * Images the user actually chose, in display order; the adapter shows exactly these and drag
     * sorting reorders this list in place.
     */
    public List<UriResource> selectedImages;

    /**
     * Output file of the current crop, set just before a cropper is launched and read back when
     * the getSubId() result arrives.
     */
    public String tempPath;

    /**
     * Slot that a crop or replace result overwrites; -1 until a thumbnail is clicked, and
     * onActivityResult ignores those results while it is negative.
     */
    public int replaceIndex = -1;

    public InputMultiImageComponent(@NonNull Context context, @NonNull ViewGroup container, int id) {
        super(context, container, id);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean bean) {
        // A title with "%d" gets the slot count, e.g. "Pick %d photos" with three slots becomes
        // "Pick 3 photos".
        if (bean.title.contains("%d")) {
            titleView.setText(String.format(bean.title, bean.getMultiPath().size()));
        } else {
            titleView.setText(bean.title);
        }

        // With one slot the thumbnail row is pinned to the end with a negative right margin and no
        // drag helper is attached; with more slots, reordering by drag is enabled.
        if (bean.getMultiPath().size() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = -DensityUtil2.dp2px(12);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else { // 超过一张图时，开启拖拽排序
            // The adapter is the DragListener, so move, select and clear events from the touch
            // helper reach the MultiImageAdapter callbacks below.
            DragCallback dragCallback = new DragCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
            helper.attachToRecyclerView(recyclerView);
        }

        // Loads any images already stored on the bean without calling deactivate().
        refreshSelectedImages();
    }

    @Override
    public void initListeners(@NonNull Context context) {
        // A tap anywhere on the component opens the multi picker, pre-filled with the current
        // selection.
        View.OnClickListener listener = v -> onTipsClicked(v);
        rootView.setOnClickListener(listener);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        rootView = inflater.inflate(R.layout.video_editor_input_multi_img, container, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseImageView = rootView.findViewById(R.id.choose_tv);
        recyclerView = rootView.findViewById(R.id.choose_gridview);
        longPressTips = rootView.findViewById(R.id.long_press_tips);

        // Creates the lists and adapter here, so they exist before bindInputBean runs.
        setupRecycler();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are never consumed, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        if (requestCode == getId()) {
            List<UriResource> images = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            // A result with the same List hash as the current selection is treated as unchanged
            // and not applied.
            if (images == null || selectedImages.hashCode() == images.hashCode()) {
                return false;
            }

            return onImagesSelected(images, true);
        } else if (requestCode == getSubId()) { // 裁剪返回结果
            // Without a recorded temp path there is no crop output to read, so the result is
            // ignored.
            if (TextUtils.isEmpty(tempPath)) {
                return false;
            }
            Uri croppedUri = Uri.fromFile(new File(tempPath));
            if (croppedUri == null || replaceIndex < 0 || selectedImages.size() <= 0) {
                return false;
            }

            // The cropped file replaces only the clicked slot; the rest of the selection keeps its
            // order.
            selectedImages.set(replaceIndex, new UriResource(croppedUri, 10000L));
            images = padList(selectedImages, getInputBean().getMultiPath().size());
            adapter.notifyDataSetChanged();
            deactivate();

            return true;
        } else if (requestCode == 1001) {
            // Result of startImagePicker: only the first returned image is used, placed into the
            // slot chosen in onItemClick.
            List<UriResource> images = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (images == null || replaceIndex < 0 || selectedImages.size() <= 0) {
                return false;
            }

            selectedImages.set(replaceIndex, images.get(0));
            this.images = padList(selectedImages, getInputBean().getMultiPath().size());
            adapter.notifyDataSetChanged();
            deactivate();
            return true;
        }

        return false;
    }

    public List<UriResource> getImages() {
        return images;
    }

    @Override
    public boolean onBackPressed(boolean bShowTost) {
        // Passing means at least one image is present or the bean ignores validation; otherwise
        // the bean's tips text is shown only when bShowTost is set.
        if ((images != null && images.size() != 0) || getInputBean().ignoreValid) {
            return true;
        }
        if (getInputBean() != null && bShowTost) {
            JalveVan.getInstance().getToast().showText(getInputBean().tips);
        }
        return false;
    }

    public List<UriResource> getDisplayImages() {
        return images;
    }

    /**
     * Any click hides the one-time reorder hint before opening the picker.
     */
    private void onTipsClicked(View v) {
        if (longPressTips.getVisibility() == View.VISIBLE) {
            longPressTips.setVisibility(View.GONE);
        }
        startMultiPicker(null);
    }

    /**
     * Confirming the face dialog reopens the picker pre-filled with only the images that passed
     * detection.
     */
    private void onPhotoConfirmed(List<UriResource> images, DialogInterface dialog, int which) {
        startMultiPicker(images);
    }

    /**
     * @param inputMultiBeans 定义好的多图params
     * @param selectedImages  当前筛选到的多图
     * @param facedImages     有人脸的多图
     * @return 是否存在未检测到人脸的图片
     */
    public final boolean filterFaces(List<InputMultiBean> inputMultiBeans, List<UriResource> selectedImages, @NonNull List<UriResource> facedImages) {
        // Slots and images are matched by index, and only the first min(slot count, image count)
        // pairs are checked. Example: slots [face, none, face] with images [A, B, C] where A has a
        // face and C has none gives facedImages [A] and returns true; B is never checked or added.
        if (selectedImages == null || selectedImages.size() <= 0 || inputMultiBeans == null || inputMultiBeans.size() <= 0) {
            return false;
        }

        int size = inputMultiBeans.size();
        boolean hasNoFacedImage = false;
        for (int i = 0; i < size; i++) {
            InputMultiBean bean = inputMultiBeans.get(i);

            if (i >= selectedImages.size()) {
                break;
            }

            UriResource uriResource = selectedImages.get(i);
            if (bean.needFaceDetect() && uriResource != null && uriResource.getUri() != null) {
                if (hasFace(uriResource.getUri())) {
                    facedImages.add(uriResource);
                } else {
                    if (!hasNoFacedImage) {
                        hasNoFacedImage = true;
                    }
                }
            }
        }

        return hasNoFacedImage;
    }

    // 检查图片是否有人脸
    public final boolean hasFace(Uri uri) {
        // The image is decoded within 1080x1080 bounds before detection, and the finally block
        // recycles the bitmap even if detection throws.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoaderKt.decodeUri(getAppContext(), uri, 1080, 1080);
            if (bitmap == null) {
                return false;
            }
            return JalveVan.getInstance().getVenus().hasFace(bitmap);
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public final void setupRecycler() {
        images = new ArrayList<>();
        selectedImages = new ArrayList<>();
        adapter = new MultiImageAdapter();
        // Thumbnails scroll as one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void startMultiPicker(List<UriResource> facedImages) {
        // With more than one slot the picker runs in multi mode with one crop option per slot;
        // otherwise it runs in single mode under the same request code.
        if (getInputBean().getMultiPath() != null && getInputBean().getMultiPath().size() > 1) {
            ArrayList<String> existPath = new ArrayList<>();
            // After a face check fails, only the images that passed are pre-selected; otherwise
            // the whole current selection is.
            if (facedImages != null) {
                for (UriResource resource : facedImages) {
                    existPath.add(resource.getUri().getPath());
                }
            } else {
                for (UriResource resource : selectedImages) {
                    existPath.add(resource.getUri().getPath());
                }
            }
            ArrayList<MediaCropOption> options = new ArrayList<>();
            for (InputMultiBean bean : getInputBean().getMultiPath()) {
                MediaCropOption option = new MediaCropOption();
                // Aspect ratio and output size both take the slot's width and height, so each slot
                // gets its own crop shape.
                int width = option.aspectX = bean.width;
                int height = option.aspectY = bean.height;
                option.outputX = width;
                option.outputY = height;

                // A slot mask is resolved against this component's resource directory, given by
                // getKey().
                if (bean.mask != null && !bean.mask.isEmpty()) {
                    String realPath = VideoEditOptions.getResAbsolutePath(getKey(), bean.mask);
                    option.maskFilePath = realPath;
                }

                options.add(option);
            }

            getMediaPicker().startImagePickerForResult(
                    getFragment(),
                    11,
                    getId(),
                    true,
                    getInputBean().minPathCount == getInputBean().getMultiPath().size(),
                    1,
                    getInputBean().getMultiPath().size(),
                    existPath,
                    options,
                    getFaceDetectionFlags());
        } else {

            getMediaPicker().startImagePickerForResult(getFragment(), 11, getId(), false, null, false, getFaceDetectionFlags());
        }
    }

    public final void startImagePicker() {
        // Single-image picker; request code 1001 tells onActivityResult to replace the slot at
        // replaceIndex rather than the whole selection.
        getMediaPicker().startImagePickerForResult(getFragment(), 11, 1001, false, null, false, getFaceDetectionFlags());
    }

    public final boolean onImagesSelected(List<UriResource> images, boolean deactive) {
        // uris 经过人脸检测过滤后的
        List<UriResource> uris = new ArrayList<>();
        // If any slot that needs a face gets an image without one, the whole selection is
        // rejected: the current selection stays and a dialog offers to pick again.
        boolean hasNoFacesImage = filterFaces(getInputBean().getMultiPath(), images, uris);
        if (hasNoFacesImage) {
            showConfirmDialog(getAppContext().getString(R.string.video_editor_select_a_face_photo), getAppContext().getString(R.string.video_editor_okay),
                    (dialog, which) -> onPhotoConfirmed(uris, dialog, which));
            return false;
        }
        selectedImages = images;
        this.images = padList(selectedImages, getInputBean().getMultiPath().size());
        // With images, the add icon becomes an arrow, the row is shown and the root's bottom
        // margin is pulled up 10dp; without images, the add icon returns and the row is hidden.
        if (images.size() > 0) {
            chooseImageView.setImageDrawable(getAppContext().getResources().getDrawable(R.drawable.video_editor_ic_input_right_arrow));
            recyclerView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            layoutParams.bottomMargin = -DensityUtil2.dp2px(10);
            rootView.setLayoutParams(layoutParams);
        } else {
            chooseImageView.setImageDrawable(getAppContext().getResources().getDrawable(R.drawable.video_editor_bg_add_image));
            recyclerView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Scrolls after 100 ms so the new items are laid out first; the distance of size ×
            // thumbnail width moves the row toward its end.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(selectedImages.size() * thumbnailSize, 0);
                }
            }, 100);
        }

        if (getInputBean().getMultiPath().size() > 1) {
            titleView.setText(R.string.video_editor_multi_image_title);
        }

        // The long-press reorder hint is shown once ever, the first time several images fill a
        // multi-slot input, and the preference flag stops it from appearing again.
        if (!PrefsUtil.getBoolean("SHAREDPREF_SHOWED_REORDER_TIPS", false)) {
            if (getInputBean().getMultiPath().size() != 1 && selectedImages.size() > 1) {
                longPressTips.setVisibility(View.VISIBLE);
                PrefsUtil.putBoolean("SHAREDPREF_SHOWED_REORDER_TIPS", true);
            }
        }

        // refreshSelectedImages passes false, so restoring saved data on bind does not call
        // deactivate().
        if (deactive) {
            deactivate();
        }

        return true;
    }

    /**
     * 用什么图片占位，保证所有的位置都有图
     */
    public final <E> List<E> padList(List<E> sectionTimelines, int mSectionNum) {
        // With enough items the same list is returned, not a copy.
        if (sectionTimelines.size() >= mSectionNum) {
            return sectionTimelines;
        }
        List<E> result = new ArrayList<>(sectionTimelines);
        int currentItemCount = sectionTimelines.size();
        int index = 0;
        // Missing slots are filled by cycling from the start of the list. Example: [A, B] padded
        // to 5 becomes [A, B, A, B, A], since the index wraps modulo the original size.
        for (int i = 0; i < mSectionNum - currentItemCount; i++) {
            result.add(sectionTimelines.get(index));
            ++index;
            index = index % currentItemCount;
        }
        return result;
    }

    public final void refreshSelectedImages() {
        List<UriResource> images = MediaResourceKt.parseMultiSelectData(getInputBean());
        // Nothing is applied when the bean has no saved images, so an empty input keeps its
        // initial state.
        if (images != null && images.size() > 0) {
            onImagesSelected(images, false);
        }
    }

    public final boolean isMaskFileReadable(InputMultiBean bean) {
        // True only when the bean names a mask and that file exists and can be read; this decides
        // between the mask cropper and the plain cropper.
        if (bean.mask != null && bean.mask.length() > 0) {
            final String path;
            path = VideoEditOptions.getResAbsolutePath(getKey(), bean.mask);
            File file = new File(path);
            return file.exists() && file.canRead();
        }
        return false;
    }

    public final void showConfirmDialog(String message, String confirmText, DialogInterface.OnClickListener clickListener) {
        Activity activity = getFragment().getActivity();
        // The dialog is only shown while the host activity is alive. It cannot be cancelled, so
        // the user must choose a button, and the negative button only dismisses it.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setMessage(message)
                    .setNegativeButton(R.string.video_editor_cancel, null)
                    .setPositiveButton(confirmText, clickListener)
                    .setCancelable(false)
                    .show();
        }
    }

    public final void startCropper(int aspectX, int aspectY, Uri srcImage, String destImage) {
        // Output size is set to the aspect values, so the slot's width and height also serve as
        // the crop's output dimensions; the result returns under getSubId().
        VEImageCropperActivity.CropOption cropOption = new VEImageCropperActivity.CropOption();
        cropOption.aspectX = aspectX;
        cropOption.aspectY = aspectY;
        cropOption.outputX = aspectX;
        cropOption.outputY = aspectY;
        cropOption.outputFormat = 1;
        VEImageCropperActivity.start(getFragment(), srcImage, Uri.fromFile(new File(destImage)), cropOption, getSubId());
    }

    public final void launchMaskCropper(String mask, int maskWidth, int maskHeight, Uri srcImage, String destImage) {
        // Output area runs from the origin to the mask's width and height; the mask path is
        // resolved the same way as in startMultiPicker.
        Rect outputRect = new Rect(0, 0, maskWidth, maskHeight);
        String maskPath = VideoEditOptions.getResAbsolutePath(getKey(), mask);
        File maskFile = new File(maskPath);
        VEMaskImageCropperActivity.launch(getFragment(), srcImage, Uri.fromFile(maskFile), outputRect, destImage, getSubId());
    }

    /**
     * Keeps references to the thumbnail, its shadow wrapper and the edit badge, so binding does
     * not search the item view each time.
     */
    public static class MultiImageViewHolder extends BaseViewHolder {

        public VeCornerImageView mImageView;
        public VeShadowLayout mShadowView;
        public ImageView mImgEditTip;

        public MultiImageViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img);
            mShadowView = itemView.findViewById(R.id.shadow_view);
            mImgEditTip = itemView.findViewById(R.id.image_edit_tip_iv);
        }
    }

    /**
     * Shows selectedImages as thumbnails and handles drag reordering; every change rebuilds the
     * padded images list from the new order.
     */
    public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageViewHolder> implements DragListener {

        /**
         * First start and last target positions of one drag gesture; onItemCleared compares them
         * to tell whether the order changed, then resets both to -1.
         */
        public int dragStart = -1;
        public int dragEnd = -1;

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            if (selectedImages.size() < getInputBean().getMultiPath().size()) {
                // When slots remain unfilled, a drop past the last chosen image is pulled back by
                // one position.
                if (toPosition >= selectedImages.size()) { // 如果要移动到的位置比当前图片集合末端还大，则只能移动到末端
                    toPosition--;
                }
            }

            // Only the first move event of a gesture sets the start, since the helper may report
            // many steps per drag.
            if (dragStart == -1) {
                dragStart = fromPosition;
            }
            dragEnd = toPosition;

            // Moving by adjacent swaps shifts the items between the two positions. Example: [A, B,
            // C] moved from 0 to 2 swaps (0,1) then (1,2), giving [B, C, A].
            if (fromPosition < toPosition) {
                // 往后拖动
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(selectedImages, i, i + 1);
                }
            } else {
                // 往前拖动
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(selectedImages, i, i - 1);
                }
            }

            images = padList(selectedImages, getInputBean().getMultiPath().size());

            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemCleared(int position, View view) {
            if (longPressTips.getVisibility() == View.VISIBLE) {
                longPressTips.setVisibility(View.GONE);
            }

            // Clears the lifted shadow that onItemSelected added.
            VeShadowLayout shadowView = view.findViewById(R.id.shadow_view);
            shadowView.setDy(0);
            shadowView.setCornerRadius(0);
            shadowView.setShadowRadius(0);
            shadowView.setShadowColor(0);
            shadowView.setInvalidateShadowOnSizeChanged(true);
            shadowView.invalidateShadow();

            // Only a gesture that changed the order rebinds all items and calls deactivate(); a
            // pick-up and drop in place does neither.
            if (dragStart != dragEnd) {
                notifyDataSetChanged();
                deactivate();
            }
            dragStart = -1;
            dragEnd = -1;
        }

        @Override
        public void onItemSelected(int position, View view) {
            VeShadowLayout shadowView = view.findViewById(R.id.shadow_view);
            // Lifts the dragged item with a 4dp downward shadow, 6dp corners and blur, in
            // half-transparent black.
            shadowView.setDy(DensityUtil2.dp2px(4));
            shadowView.setCornerRadius(DensityUtil2.dp2px(6));
            shadowView.setShadowRadius(DensityUtil2.dp2px(6));
            shadowView.setShadowColor(0x80000000);
            shadowView.setInvalidateShadowOnSizeChanged(true);
            shadowView.invalidateShadow();
        }


        @Override
        public int getItemCount() {
            // Counts only chosen images, not the padded list, so repeated padding images are never
            // shown as thumbnails.
            return selectedImages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MultiImageViewHolder holder, int position) {
            VeCornerImageView imageView = holder.mImageView;
            // The click handler keeps the position from bind time, which is later used to index
            // selectedImages and the slot list.
            imageView.setOnClickListener(v -> onItemClick(position, holder, v));

            Uri uri = selectedImages.get(position).getUri();

            Glide.with(imageView)
                    .load(uri)
                    .centerCrop()
                    .into(imageView);

            holder.mImgEditTip.setVisibility(View.VISIBLE);
        }

        // 点击图片时弹出替换、裁剪选项
        private void onItemClick(int position, MultiImageViewHolder holder, View v) {
            // 如果误长按进行编辑操作显示了tips，那么点击时将tips隐藏
            if (longPressTips.getVisibility() == View.VISIBLE) {
                longPressTips.setVisibility(View.GONE);
            }

            // A click on the position just past the last chosen image, while slots remain, opens
            // the multi picker instead of the replace and crop popup.
            if (position == selectedImages.size() && selectedImages.size() < getInputBean().getMultiPath().size()) {
                startMultiPicker(null);
                return;
            }

            // Recorded before any action so the replace (1001) or crop (getSubId()) result lands
            // in this slot.
            replaceIndex = position;

            ImagePopWindow window = new ImagePopWindow(getFragment().getContext(), holder.itemView);
            window.setClickListener(new ImagePopWindow.ImageClickListener() {
                @Override
                public void onReplaceClick() { // 从系统相册重新选择图片并替换
                    startImagePicker();
                }

                @Override
                public void onCropClick() { // 对当前图片尺寸裁剪
                    // Positions outside the slot list have no crop shape, so crop does nothing for
                    // them.
                    if (position >= getInputBean().getMultiPath().size()) {
                        return;
                    }
                    InputMultiBean bean = getInputBean().getMultiPath().get(position);

                    Uri multiUri = selectedImages.get(position).getUri();
                    // 输出临时文件路径
                    tempPath = VideoEditOptions.getResAbsolutePath(getKey(), "/tmp_img_abc_ttt_" + multiUri.hashCode() + "_" + position + ".png");
                    // 有遮罩显示带遮罩裁剪界面，否则进入裁剪器
                    if (isMaskFileReadable(bean)) {
                        // The slot's mask and size drive the mask cropper; without a readable mask
                        // the plain cropper uses the slot's width and height.
                        launchMaskCropper(bean.mask, bean.width, bean.height, multiUri, tempPath);
                    } else {
                        startCropper(bean.width, bean.height, multiUri, tempPath);
                    }
                }
            });
        }

        @NonNull
        @Override
        public MultiImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each thumbnail item is inflated from the simple image layout without attaching it to
            // the parent; the RecyclerView attaches it.
            View itemView = LayoutInflater.from(getAppContext())
                    .inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiImageViewHolder(itemView);
        }
    }
}
