/*
 * Fallback media picker that satisfies IMediaPicker without doing any picking. Every start method
 * returns at once without opening a screen, and every parse method returns null. A caller that
 * starts a picker through this class gets no selection back, so it must treat a null parse result
 * as nothing chosen.
 */
package app.jalvevan;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultMediaPickerImpl implements IMediaPicker {
    /**
     * Returns without starting an activity, so nothing is picked for requestCode.
     */
    @Override
    public void justSingleMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mimeTypes, int maxNum) {

    }

    @Override
    public UriResource parseImageResult(int requestCode, int resultCode, Intent data) {
        // Null for any request and result code, including RESULT_OK.
        return null;
    }

    @Override
    public List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data) {
        // Null rather than an empty list, so check the result before iterating it or calling
        // size().
        return null;
    }

    @Override
    public MusicBean parseMusicResult(int requestCode, int resultCode, Intent data) {
        // No music bean is ever produced, so callers must handle null.
        return null;
    }

    @Override
    public String parseMediaResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    /**
     * Ignores mimeTypes and limit, and no video picker is shown.
     */
    @Override
    public void startVideoPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int limit) {

    }

    @Override
    public UriResource parseVideoResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    /**
     * All three image-picker overloads are no-ops, so crop sizes, paths, crop options and mask
     * flags are never read.
     */
    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, int limit, boolean single, boolean showIndex, int cropWidth, int cropHeight, ArrayList<String> paths, ArrayList<MediaCropOption> cropOptions, List<Boolean> showMask) {

    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, int limit, boolean single, @Nullable @org.jetbrains.annotations.Nullable String type, boolean crop, List<Boolean> showMask) {

    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, @Nullable @org.jetbrains.annotations.Nullable File localOutDir, String assertOutPath, int targetSize, List<Boolean> showGifMask) {

    }

    /**
     * Both media-picker overloads ignore their arguments and start nothing.
     */
    @Override
    public void startMediaPickerForResult(Fragment fragment, int requestCode, int localLimit, String[] serverBizTag, int webpLimit, int gifLimit, boolean single, boolean showIndex, int cropWidth, int cropHeigh, ArrayList<String> gifPath, ArrayList<MediaCropOption> gifCropOptions) {

    }

    @Override
    public void startMediaPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int localLimit, int gifLimit, boolean single) {

    }

    /**
     * Null crop result; the cropper methods below also do nothing, so this class never writes a
     * cropped file to outPath.
     */
    @Override
    public VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    /**
     * Each of the six cropper overloads, for Fragment or Activity, returns without touching
     * sourcePath or outPath.
     */
    @Override
    public void startVideoCropperForResult(Fragment fragment, String sourcePath, String outPath, long begin, long end, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, int feedbackType) {

    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, String sourcePath, String outPath, long begin, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, boolean renderVideo, int feedbackType) {

    }

    @Override
    public void startVideoCropperForResult(Activity activity, String sourcePath, String outPath, long begin, long end, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, int feedbackType) {

    }

    @Override
    public void startVideoCropperForResult(Activity activity, String sourcePath, String outPath, long begin, long end, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, boolean renderVideo, int feedbackType) {

    }

    @Override
    public void startVideoCropperForResult(Activity activity, String sourcePath, String outPath, long begin, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, int feedbackType) {

    }

    /**
     * Starting the music picker is a no-op, which matches parseMusicResult always returning null.
     */
    @Override
    public void startMusicPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int maxNum) {

    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, String sourcePath, String outPath, long begin, long end, int maxWidth, int maxHeight, int maxFrameRate, int originVideoBitrate, boolean renderVideo, boolean muted, int feedbackType) {

    }

    @Override
    public List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data) {
        // Like parseImageResults, this returns null instead of an empty list.
        return null;
    }
}
