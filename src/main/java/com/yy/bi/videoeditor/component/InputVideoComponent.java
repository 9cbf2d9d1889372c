/*
 * Provides a video input field that shows a title and a thumbnail of the chosen clip. Tapping
 * either one opens the media picker, using the component id as the request code. The picked path
 * goes to a video cropper, using the sub-id as the request code, which writes a fixed-named file
 * in the template's resource folder. When the crop result comes back, that output path becomes the
 * select data and its thumbnail is loaded on a background task. Validation passes only when the
 * output file exists or the bean ignores validation.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import app.jalvevan.JalveVan;
import app.media.util.MediaResourceKt;
import app.video.editor.VideoUtils;
import app.common.util.thread.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class InputVideoComponent extends BaseInputComponent<String> {

    public View rootView;
    public TextView titleView;
    public VeCornerImageView thumbView;
    /**
     * Path of the cropped or bound video that is validated and thumbnailed; selectedPath holds the
     * raw picked file.
     */
    public String videoPath;
    public String selectedPath;
    public ThumbnailTask thumbnailTask;

    public InputVideoComponent(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            int maxId) {
        super(context, parent, maxId);
    }

    /**
     * Prefers the raw pick when one exists, otherwise the output path.
     */
    public String getVideoPath() {
        return TextUtils.isEmpty(selectedPath) ? videoPath : selectedPath;
    }

    private void onPickVideo(View view) {
        getMediaPicker().startVideoPickerForResult(
                getFragment(),
                getInputBean().maxLength,
                new String[]{"mp4"},
                getId());
    }

    public final void loadVideoFromResource() {
        UriResource resource = MediaResourceKt.parseSelectData(getInputBean());
        // Only a resource whose file exists on disk replaces videoPath.
        if (resource != null && new File(resource.getUri().getPath()).exists()) {
            videoPath = resource.getUri().getPath();
            loadThumbnail();
        }
    }

    public void loadThumbnail() {
        // A running task is cancelled without interruption so its result is dropped; tagging the
        // view with the current path lets a late task detect that it is stale.
        if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
            thumbnailTask.cancel(false);
        }
        thumbView.setTag(videoPath);
        // The weak reference keeps the task from holding the view alive.
        thumbnailTask = new ThumbnailTask(new WeakReference<>(thumbView));
        thumbnailTask.executeOnExecutor(ThreadUtils.getExecutor(), videoPath);
    }

    public static class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        public String path;
        public WeakReference<VeCornerImageView> imageRef;

        public ThumbnailTask(WeakReference<VeCornerImageView> reference) {
            imageRef = reference;
        }

        @Override
        public Bitmap doInBackground(String... args) {
            if (args == null || args.length <= 0) {
                return null;
            }
            // Kept so onPostExecute can compare it with the view's tag.
            path = args[0];
            return VideoUtils.getVideoFrameBitmap(path);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            VeCornerImageView imageView = imageRef.get();
            // Skip if the view has since been bound to another path
            if (imageView == null || path == null || !path.equals(imageView.getTag())) {
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onBackPressed(boolean showToast) {
        // Passes when the output file exists on disk or the bean ignores validation; otherwise it
        // returns false, showing the bean's tips as a toast if showToast is set.
        boolean pass = (videoPath != null && new File(videoPath).exists()) || getInputBean().ignoreValid;
        if (pass) {
            return true;
        }

        if (getInputBean() != null && showToast) {
            JalveVan.getInstance().getToast().showText(getInputBean().tips);
        }
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean bean) {
        titleView.setText(bean.title);
        // A bound path is used only if the file exists. loadVideoFromResource then runs as well,
        // and if its resource exists it replaces videoPath and restarts the thumbnail task,
        // cancelling the first one.
        if (bean.selectData instanceof String) {
            String path = (String) bean.selectData;
            if (new File(path).exists()) {
                videoPath = path;
                loadThumbnail();
            }
        }
        loadVideoFromResource();
    }

    @Override
    public void initListeners(@NonNull Context context) {
        View.OnClickListener clickListener = view -> onPickVideo(view);
        thumbView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        rootView = inflater.inflate(R.layout.video_editor_input_video, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        thumbView = rootView.findViewById(R.id.choose_tv);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }

        if (requestCode == getId()) {
            UriResource resource = getMediaPicker().parseVideoResult(requestCode, resultCode, data);
            String path = resource == null ? null : resource.getUri().getPath();
            // An empty or cancelled pick returns false.
            if (path == null || path.length() <= 0) {
                return false;
            }

            selectedPath = path;
            // The output name is built from the id and sub-id, so id 3 and sub-id 4 give
            // "video_wtp3_4.mp4", and repeated crops for this component overwrite the same file.
            videoPath = VideoEditOptions.getResAbsolutePath(getKey(),
                    "video_wtp" + getId() + "_" + getSubId() + ".mp4");

            InputBean bean = getInputBean();
            getMediaPicker().startVideoCropperForResult(
                    getFragment(),
                    path,
                    videoPath,
                    bean.maxLength,
                    bean.width,
                    bean.height,
                    0,
                    getInputBean().aspectRatioType,
                    false,
                    getSubId());
        } else if (getMediaPicker().parseVideoCropResult(requestCode, resultCode, data) != null) {
            setSelectData(videoPath);
            loadThumbnail();
            deactivate();
        }
        return true;
    }
}
