/*
 * Extends the video input so the user may pick either a video or an image from a general media
 * picker. handleSelectedPath sends mp4 files to the video cropper, sized from the template's own
 * video, and anything else to an image cropper that writes a PNG. Both croppers use the sub-id as
 * the request code. On that result a video output is committed the same way the parent does it,
 * while an image output is only shown in the thumbnail. A path queued with setPendingPath is
 * handled on the next fragment resume.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.pojo.InputBean;

import app.media.util.AppUtil;
import app.media.core.probe.RawMediaInfo;
import app.media.core.probe.MediaProbe;
import app.common.util.thread.ThreadUtils;
import com.yy.mobile.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class InputVideoExComponent extends InputVideoComponent {

    public String pendingPath;

    public InputVideoExComponent(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            int maxId) {
        super(context, parent, maxId);
    }

    /**
     * Replaces the parent's picker and returns without opening it while AppUtil.isThrottled(500L)
     * is true.
     */
    private void onPickVideo(View view) {
        if (AppUtil.isThrottled(500L)) {
            return;
        }

        getMediaPicker().startMediaPickerForResult(
                getFragment(),
                getInputBean().maxLength,
                getInputBean().maxLength,
                new String[]{"mp4"},
                3,
                getId(),
                false,
                false,
                0,
                9,
                new ArrayList<String>(),
                null);
    }

    private void applyPendingPath() {
        // A queued path is processed only if the file exists, and it is cleared either way so it
        // runs at most once.
        if (pendingPath != null) {
            File file = new File(pendingPath);
            if (file.exists()) {
                handleSelectedPath(file.getAbsolutePath());
            }
            pendingPath = null;
        }
    }

    public String getOutputPath() {
        return videoPath;
    }

    /**
     * The raw path is kept as selectedPath, and the chosen crop method sets videoPath to its own
     * output file.
     */
    public final void handleSelectedPath(String path) {
        selectedPath = path;
        if (isVideoPath(path)) {
            cropVideo(path);
        } else {
            cropImage(path);
        }
    }

    public final void cropImage(String path) {
        videoPath = VideoEditOptions.getResAbsolutePath(getKey(),
                "video_img_wtp" + getId() + "_" + getSubId() + ".png");
        VEImageCropperActivity.start(
                getFragment(),
                Uri.fromFile(new File(path)),
                Uri.fromFile(new File(videoPath)),
                buildCropOption(getInputBean()),
                getSubId());
    }

    public final void cropVideo(String path) {
        videoPath = VideoEditOptions.getResAbsolutePath(getKey(),
                "video_wtp" + getId() + "_" + getSubId() + ".mp4");

        InputBean bean = getInputBean();
        int cropWidth = bean.width;
        int cropHeight = bean.height;
        // Probes the template video named by bean.path; if probing fails, the bean's width and
        // height are kept.
        RawMediaInfo mediaInfo = MediaProbe.probe(VideoEditOptions.getResAbsolutePath(getKey(), bean.path), false);
        // Use the template video's size unless it already matches the input size
        if (null != mediaInfo &&
                (mediaInfo.width != cropWidth || mediaInfo.height != cropHeight)) {
            cropWidth = mediaInfo.width;
            cropHeight = mediaInfo.height;
        }

        getMediaPicker().startVideoCropperForResult(
                getFragment(),
                path,
                videoPath,
                bean.maxLength,
                cropWidth,
                cropHeight,
                0,
                getInputBean().aspectRatioType,
                false,
                getSubId());
    }

    public final VEImageCropperActivity.CropOption buildCropOption(InputBean bean) {
        VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
        option.aspectX = bean.width;
        option.aspectY = bean.height;
        // The output size equals the aspect values, so a 720x1280 bean yields a 720x1280 image.
        option.outputX = option.aspectX;
        option.outputY = option.aspectY;
        option.outputFormat = 1;
        return option;
    }

    public final boolean isVideoPath(String path) {
        // Case-insensitive suffix check: "CLIP.MP4" counts as video, "a.jpg" does not, and null is
        // never video.
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    public void setPendingPath(String path) {
        pendingPath = path;
    }

    @Override
    public void initListeners(@NonNull Context context) {
        View.OnClickListener clickListener = view -> onPickVideo(view);
        thumbView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }

        if (requestCode == getId()) {
            String path = getMediaPicker().parseMediaResult(requestCode, resultCode, data);
            if (path == null || path.length() <= 0) {
                return false;
            }
            handleSelectedPath(path);
            return true;
        }

        // Accepts either a parsed video-crop result or a plain RESULT_OK.
        if (getMediaPicker().parseVideoCropResult(requestCode, resultCode, data) != null
                || resultCode == Activity.RESULT_OK) {
            if (!StringUtils.isEmpty(videoPath)) {
                if (isVideoPath(videoPath)) {
                    setSelectData(videoPath);
                    loadThumbnail();
                    deactivate();
                    return true;
                }
                // For an image output only the thumbnail is updated; the select data is not set
                // here.
                thumbView.setImageURI(Uri.fromFile(new File(videoPath)));
            }
            deactivate();
        }
        // Sub-id results return true even when cancelled.
        return true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (pendingPath != null) {
            // Handling is deferred by posting, so it runs after this resume call returns.
            ThreadUtils.getHandler().post(this::applyPendingPath);
        }
    }
}
