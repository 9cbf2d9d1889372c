/*
 * Implements the media-picker service. It opens the resource selector, the video cropper and the
 * music store for a result, and turns the Intents they return into UriResource, MusicBean,
 * VideoCropResult or plain path values. Each start method fills a ResourceConfig.Builder or
 * CropConfig.Builder and calls start(); the caller later hands the returned requestCode,
 * resultCode and data to the matching parse method. Selector results go through
 * ResourcePickerFactory.resolveResult, then readablePath, which copies content URIs into the
 * cache's "picked" folder, and for images then getUri. The class keeps no fields; the only state
 * shared between calls is that cache folder.
 */
package com.dralavo.mediaprocessing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.musicstore.music.MusicStoreAPI;
import com.bi.musicstorewrapper.IMusicStoreService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.videocropper.CropConfig;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;
import com.yy.bimodule.resourceselector.resource.CropOption;
import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.MediaPickerSelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import app.core.naming.BitmapFileWriter;
import app.picker.ui.ResourcePickerFactory;
import app.videotrim.VideoCropLauncher;
import app.common.util.media.MediaSaver;
import app.util.permission.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = IMediaPicker.class)
@Keep
public class MediaPickerImpl implements IMediaPicker {

    /**
     * Gives a Uri for a picked path, or null when the path is null or empty, or names a file that
     * is missing or unreadable.
     */
    private Uri getUri(String originalPath) {
        if (TextUtils.isEmpty(originalPath)) {
            return null;
        }
        // A string that MediaSaver treats as a URI is parsed as it is, with no check that the
        // content behind it exists.
        if (MediaSaver.isUri(originalPath)) {
            return Uri.parse(originalPath);
        } else {
            File file = new File(originalPath);
            // A plain path becomes a file: Uri only if the file exists and can be read now, so a
            // path that has since been deleted yields null.
            if (file.exists() && file.canRead()) {
                return Uri.fromFile(file);
            }
            return null;
        }
    }

    /**
     * From Android 10 on the selector hands back content URIs, but the video slots, the video
     * cropper and the feedback page read a file: a picked content URI is copied to the app's cache
     * (named by its row id and the extension its MIME type gives, e.g. "42.mp4"). A plain path, or
     * a copy that fails, is returned as it is.
     */
    public static String readablePath(LocalResource resource) {
        // Paths that are not URIs need no copy, so on older storage models the selector's path
        // passes straight through.
        if (!MediaSaver.isUri(resource.path)) {
            return resource.path;
        }
        Uri uri = Uri.parse(resource.path);
        // A null MIME type is treated as empty, which gives no extension.
        String mimeType = resource.mimeType == null ? "" : resource.mimeType;
        // The extension is everything after the first slash of the MIME type; "image/jpeg" gives
        // ".jpeg", and a type without a slash gives none.
        String extension = mimeType.contains("/") ? "." + mimeType.substring(mimeType.indexOf('/') + 1) : "";
        File copy = new File(new File(RuntimeContext.getContext().getCacheDir(), "picked"), uri.getLastPathSegment() + extension);
        // The "picked" folder may not exist yet; mkdirs is a no-op when it does.
        copy.getParentFile().mkdirs();
        // FileOutputStream truncates an earlier copy with the same row id and extension, so
        // picking the same item twice reuses one cache file. try-with-resources closes both
        // streams, even when the copy fails.
        try (InputStream in = RuntimeContext.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            // Copies in 64 KiB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The copy's absolute path is returned only after the whole stream was written.
            return copy.getAbsolutePath();
        } catch (IOException e) {
            // On a failed open or copy the content URI string is returned, which callers that
            // build a File from it then find does not exist.
            return resource.path;
        }
    }

    /**
     * Copies each MediaCropOption field one to one into the selector's CropOption, in constructor
     * order.
     */
    private CropOption imageSelectorCropOption(MediaCropOption intentConfig) {
        return new CropOption(intentConfig.aspectX, intentConfig.aspectY, intentConfig.outputX,
                intentConfig.outputY, intentConfig.maskFilePath, intentConfig.maxLength,
                intentConfig.aspectRatioType);
    }

    /**
     * True only when the result Intent is present and carries use_third_avatar set to true; a null
     * Intent gives false.
     */
    private boolean isUserThirdAvParseData(Intent data) {
        return data != null && data.getBooleanExtra("use_third_avatar", false);
    }

    /**
     * Reads a single image pick. Only the first selected entry is used; an empty or null selection
     * returns null with no message.
     */
    private UriResource parseAlbumResult(int requestCode, int resultCode, Intent data) {
        List<LocalResource> result;
        // For the third-party avatar flow the list comes straight from the "select_result"
        // serializable extra, not from the selector's resolver.
        if (isUserThirdAvParseData(data)) {
            result = (List<LocalResource>) data.getSerializableExtra("select_result");
        } else {
            // resolveResult receives resultCode and data, so a cancelled pick can give null here.
            result = ResourcePickerFactory.resolveResult(resultCode, data);
        }
        // A non-empty result with an entry that gives no Uri shows a not-found toast and then
        // returns null.
        if (result != null && result.size() > 0) {
            // From Android 10 on the selector hands back content URIs; callers read the picture's
            // file through getUri().getPath(), so a content URI is read from its cache copy.
            Uri uri = getUri(readablePath(result.get(0)));
            if (uri != null) {
                // Any entry type other than 1 maps to 2; for example type 3 becomes 2.
                int type = result.get(0).type == 1 ? 1 : 2;
                UriResource r = new UriResource(uri, 10000L, type);
                // The avatar flag mirrors the branch taken above: true only when the list came
                // from the select_result extra.
                r.setThirdPartyAvatar(isUserThirdAvParseData(data));
                return r;
            } else {
                // The toast appends the LocalResource itself to the message, so its string form is
                // shown.
                ToastUtil.show(
                        RuntimeContext.getContext()
                                .getString(R.string.media_processing_image_no_find) +
                                result.get(0));
            }
        }
        // Reached on an empty selection and after the toast alike, so null alone does not tell the
        // caller which case happened.
        return null;
    }

    /**
     * This never returns null: with no result it returns an empty list. Entries whose path gives
     * no Uri from getUri are dropped silently, so the output can be shorter than the selection. It
     * does not look at use_third_avatar. A picked content URI is read from its cache copy
     * (readablePath), as in the single results.
     */
    private List<UriResource> parseAlbumResults(int requestCode, int resultCode, Intent data) {
        // Unlike the single-image parse, this always uses the selector's resolver.
        List<LocalResource> result = ResourcePickerFactory.resolveResult(resultCode, data);
        List<UriResource> r = new ArrayList<>();
        if (result != null) {
            for (LocalResource rr : result) {
                // Each entry goes through the cache copy before getUri, so every kept Uri points
                // to a readable file or is a URI string as given.
                Uri uri = getUri(readablePath(rr));
                if (uri != null) {
                    r.add(new UriResource(uri, 10000L,
                            (rr.type == 1) ? 1 : 2));
                }
            }
        }
        return r;
    }

    /**
     * Builds the Uri by parsing the first entry's path directly, with no existence check and no
     * cache copy, and the UriResource gets no type argument.
     */
    private UriResource parseThirdLoginResult(int requestCode, int resultCode, Intent data) {
        List<LocalResource> result = ResourcePickerFactory.resolveResult(resultCode, data);
        if (result != null && result.size() > 0) {
            if (!TextUtils.isEmpty(result.get(0).path)) {
                // A non-empty path is parsed even when it is a bare file path, giving a Uri with
                // no scheme.
                return new UriResource(Uri.parse(result.get(0).path), 10000L);
            } else {
                ToastUtil.show(RuntimeContext.getContext().getString(R.string.media_processing_image_no_find) +
                        result.get(0));
            }
        }
        return null;
    }

    /**
     * Delegates to the single album parse, including its third-party avatar handling.
     */
    @Override
    public UriResource parseImageResult(int requestCode, int resultCode, Intent data) {
        return parseAlbumResult(requestCode, resultCode, data);
    }

    /**
     * Delegates to the list parse, which returns an empty list rather than null.
     */
    @Override
    public List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data) {
        return parseAlbumResults(requestCode, resultCode, data);
    }

    /**
     * Reads a single video pick and returns it only if its file can be read after the cache copy.
     */
    @Override
    public UriResource parseVideoResult(int requestCode, int resultCode, Intent data) {
        List<LocalResource> result = ResourcePickerFactory.resolveResult(resultCode, data);
        if (result != null && result.size() > 0) {
            // On newer storage a content URI is first copied into cache/picked, so the File check
            // applies to the copy.
            File file = new File(readablePath(result.get(0)));
            if (file.exists() && file.canRead()) {
                int type = result.get(0).type == 1 ? 1 : 2;
                // The Uri is parsed from a bare absolute path, so it has no file: scheme, unlike
                // the file Uri that getUri builds for images.
                return new UriResource(Uri.parse(file.getAbsolutePath()), 10000L,
                        type);
            } else {
                // A missing or unreadable video shows the video-not-found string followed by the
                // entry's string form, then falls through to return null.
                ToastUtil.show(RuntimeContext.getContext().getString(R.string.str_app_video_no_find) + result.get(0));
            }
        }
        return null;
    }

    /**
     * Videos share the image list parse: any non-1 type is stored as 2 and unusable entries are
     * dropped.
     */
    @Override
    public List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data) {
        return parseAlbumResults(requestCode, resultCode, data);
    }

    /**
     * Returns a new VideoCropResult with every field copied from the launcher's result, so later
     * changes to either object do not affect the other.
     */
    @Override
    public VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data) {
        VideoCropResult cropResult = VideoCropLauncher.getCropResult(requestCode, resultCode, data);
        // The launcher returns null when the request or result does not match a finished crop, and
        // null is passed on.
        if (cropResult != null) {
            // Clip rectangle, source and output sizes and the start and duration are copied field
            // by field; a field added to VideoCropResult later must be added here too or it stays
            // at its default.
            VideoCropResult result = new VideoCropResult();
            result.srcPath = cropResult.srcPath;
            result.outputPath = cropResult.outputPath;
            result.clipLeft = cropResult.clipLeft;
            result.clipTop = cropResult.clipTop;
            result.clipRight = cropResult.clipRight;
            result.clipBottom = cropResult.clipBottom;
            result.srcWidth = cropResult.srcWidth;
            result.srcWeight = cropResult.srcWeight;
            result.outputWidth = cropResult.outputWidth;
            result.outputWeight = cropResult.outputWeight;
            result.startMs  = cropResult.startMs;
            result.durationMs  = cropResult.durationMs;
            return result;
        }
        return null;
    }

    /**
     * Only RESULT_OK results are parsed; a cancel or any other code returns null without reaching
     * the music service.
     */
    @Override
    public MusicBean parseMusicResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // The music store service is looked up through Axis on every call rather than cached.
            IMusicStoreService musicStoreService = (IMusicStoreService) Axis.Companion.getService(
                    IMusicStoreService.class);
            MusicStoreAPI.MSResultWrapper wrapper = musicStoreService.parseResult(resultCode,
                    data);
            if (wrapper != null && wrapper.item != null) {
                // The title joins singer and name: singer "A" with name "B" gives "A - B", a
                // missing singer gives " - B", a missing name gives "A", and both missing give an
                // empty title.
                String title = "";
                if (wrapper.item.singer != null) {
                    title = title + wrapper.item.singer;
                }
                if (wrapper.item.name != null) {
                    title = title + " - " + wrapper.item.name;
                }
                // All other MusicBean fields, including clip path and clip start time, are taken
                // unchanged from the store's item.
                return new MusicBean(wrapper.item.id, title, wrapper.item.musicPath,
                        wrapper.item.imgUrl, wrapper.item.lyricUrl, wrapper.item.musicClipPath,
                        wrapper.item.mStartClipTime, wrapper.item.isLocalMusic);
            }
        }
        return null;
    }

    /**
     * Returns the readable path of the first picked media item, or null after a toast when it
     * cannot be read.
     */
    @Override
    public String parseMediaResult(int requestCode, int resultCode, Intent data) {
        List<LocalResource> result = ResourcePickerFactory.resolveResult(resultCode, data);
        // With scoped storage the first item is copied out of its content URI; otherwise its
        // stored path is checked in place.
        if (MediaSaver.useScopedStorage()) {
            if (result != null && result.size() > 0) {
                // After readablePath, a failed copy leaves the content URI string, which fails the
                // File check and leads to the toast.
                File file = new File(readablePath(result.get(0)));
                if (file.exists() && file.canRead()) {
                    return file.getAbsolutePath();
                } else {
                    ToastUtil.show(RuntimeContext.getContext().getString(R.string.media_processing_file_not_exist_or) + result.get(0));
                }
            }
        } else {
            // Here the stored path is returned unchanged once BitmapFileWriter reports it
            // readable.
            if (result != null && result.size() > 0) {
                LocalResource localResource = result.get(0);
                // A null entry or null path goes to the toast instead of causing an exception.
                if (localResource != null && localResource.path != null && BitmapFileWriter.isReadableFile(localResource.path)) {
                    return localResource.path;
                } else {
                    ToastUtil.show(RuntimeContext.getContext().getString(R.string.media_processing_file_not_exist_or) + result.get(0));
                }
            }
        }

        return null;
    }

    /**
     * Shared image-selector launch used by the image picker overloads. channelList must not be
     * null, because the loop walks it to build the preselected resources.
     */
    private void pickFromAlbum(Fragment fragment, int uid, int requestCode, boolean multiSelect,
            boolean showCamera, int maxSelectable, int spanCount, ArrayList<String> channelList,
            ArrayList<MediaCropOption> albumIntentConfig, String customOutputPath,
            String tempPhotoFileName, List<Boolean> selectedImages) {

        // Each preselected entry carries only its path; type and MIME fields stay at their
        // defaults.
        ArrayList<LocalResource> selectedResource = new ArrayList<>();
        for (String filePath : channelList) {
            LocalResource resource = new LocalResource();
            resource.path = filePath;
            selectedResource.add(resource);
        }
        ArrayList<CropOption> cropOptionArrayList = null;
        // A null crop config leaves cropOptionArrayList null rather than empty, and it is passed
        // to the builder that way.
        if (albumIntentConfig != null) {
            cropOptionArrayList = new ArrayList<CropOption>();
            for (MediaCropOption intentConfig : albumIntentConfig) {
                cropOptionArrayList.add(imageSelectorCropOption(intentConfig));
            }
        }
        // Bit 4 of uid decides the filter: uid 5 gives 5 & 4 = 4, so no type filter is set; uid 3
        // gives 0, so the gif, bmp and heic filter is applied.
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        // Unless flag bit 4 is set, gif, bmp and heic files get a type filter
        builder.setSelectedList(selectedResource)
                .setType(1)
                .setMultiSelect(multiSelect)
                .setShowCamera(showCamera)
                .setSpanCount(spanCount)
                .setMaxCount(maxSelectable)
                .setSelectableFilter(((uid & 4) == 0 ?
                        new FileTypeSelectableFilter(2, "gif",
                                "bmp", "heic") : null))
                .setCropOptions(cropOptionArrayList)
                .setOutputPath(customOutputPath)
                .setImageName(tempPhotoFileName)
                .setRequestCode(requestCode)
                .setSelectedImages(selectedImages)
                .start();
    }

    /**
     * Either opens ThirdpartyAndAlbumActivity with only the request code, or runs the album picker
     * for one image.
     */
    @Override
    public void startImagePickerForResult(Fragment fragment, int uid, int requestCode,
            boolean hasCrop, String customOutputPath, boolean isNeedThirdPartyResult, List<Boolean>
            selectedImages) {
        // In the third-party branch uid, hasCrop, customOutputPath and selectedImages are not
        // passed on.
        if (isNeedThirdPartyResult) {
            ThirdpartyAndAlbumActivity.start(fragment, requestCode);
        } else {
            // hasCrop is passed as the multiSelect argument; camera is off, max count is 1, span
            // count 9, with no preselection, crop options or image name.
            pickFromAlbum(
                    fragment,
                    uid,
                    requestCode,
                    hasCrop,
                    false,
                    1,
                    9,
                    new ArrayList<String>(),
                    null,
                    customOutputPath,
                    null,
                    selectedImages);
        }
    }

    /**
     * Passes every picker setting through; the output path and image name stay null.
     */
    @Override
    public void startImagePickerForResult(Fragment fragment, int uid, int requestCode, boolean multiSelect,
            boolean showCamera, int maxSelectable, int spanCount, ArrayList<String> selectedImagePaths,
            ArrayList<MediaCropOption> config, List<Boolean> selectedImages) {
        pickFromAlbum(fragment, uid, requestCode, multiSelect, showCamera, maxSelectable, spanCount,
                selectedImagePaths, config, null, null, selectedImages);
    }

    /**
     * Single-image album pick with no camera, max count 1 and span count 9, where the caller picks
     * the output folder and file name.
     */
    @Override
    public void startImagePickerForResult(Fragment fragment, int uid, @Nullable File
            customOutputPath, String customImageName, int requestCode, List<Boolean>
            selectedImages) {
        // A null output folder is passed on as a null path rather than a default folder.
        pickFromAlbum(
                fragment,
                uid,
                requestCode,
                false,
                false,
                1,
                9,
                new ArrayList<String>(),
                null,
                customOutputPath == null ? null : customOutputPath.getAbsolutePath(),
                customImageName,
                selectedImages);
    }

    /**
     * Opens the selector for one media item of the given MIME types, without camera. filterType
     * and maxSelectableCount are passed as the duration range, and hasMediaCrop is not read.
     */
    public void startSingleMediaPickerForResult(Fragment fragment, int resultCode, @NotNull String[]
            mimeTypeName, boolean hasMediaCrop, int filterType, int maxSelectableCount, String
            customOutputPath) {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setType(3)
                .setShowCamera(false)
                .setRequestCode(resultCode)
                .setCustomPath(customOutputPath)
                .setMultiSelect(false)
                .setDurationRange(filterType, maxSelectableCount)
                .setSelectableFilter(new FileTypeSelectableFilter(1,
                        mimeTypeName))
                .start();
    }

    /**
     * Opens the selector for one media item filtered only by MIME type, with no custom path and no
     * duration range; onlySupportSourceType is not read.
     */
    @Override
    public void justSingleMediaPickerForResult(Fragment fragment, int resultCode, @NonNull String[] supportedMimeTypes, int onlySupportSourceType) {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setType(3)
                .setShowCamera(false)
                .setRequestCode(resultCode)
                .setMultiSelect(false)
                .setSelectableFilter(new FileTypeSelectableFilter(1,
                        supportedMimeTypes))
                .start();
    }

    /**
     * Matches the Fragment version but adds a DurationSelectableFilter built from filterType next
     * to the MIME type filter.
     */
    public void startSingleMediaPickerForResult(Activity activity , int resultCode, @NotNull String[]
            mimeTypeName, boolean hasMediaCrop, int filterType, int maxSelectableCount, String
            customOutputPath){
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForActivity(activity);
        builder.setType(3)
                .setShowCamera(false)
                .setRequestCode(resultCode)
                .setCustomPath(customOutputPath)
                .setMultiSelect(false)
                .setDurationRange(filterType, maxSelectableCount)
                .setSelectableFilter(new FileTypeSelectableFilter(1,
                                mimeTypeName),
                        new DurationSelectableFilter(2,
                                filterType))
                .start();
    }

    /**
     * Delegates with max count 1 and span count 9.
     */
    @Override
    public void startMediaPickerForResult(Fragment fragment, int filterType, String[] mimeTypeName,
            int filterLimit, int requestCode, boolean hasCrop) {
        startMediaPickerForResult(fragment, filterType, mimeTypeName, filterLimit, requestCode, hasCrop, 1, 9);
    }

    /**
     * This uses select flag 0, no camera, the given max count and span count, no preselection and
     * no crop options.
     */
    public void startMediaPickerForResult(Fragment fragment, int filterType, String[] mimeTypeName,
            int filterLimit, int requestCode, boolean hasCrop, int maxSelectable, int spanCount) {
        startMediaPickerForResult(fragment, filterType, 0, mimeTypeName, filterLimit,
                requestCode, hasCrop, false, maxSelectable,
                spanCount, new ArrayList<String>(), null);
    }

    /**
     * The request code is divided by 1000 before it reaches the music store; 5123 becomes 5 under
     * integer division, so codes below 1000 all become 0.
     */
    @Override
    public void startMusicPickerForResult(Fragment fragment, int requestCode, String[] clipMillis, int validMusicPosition) {
        IMusicStoreService musicStoreService = (IMusicStoreService) Axis.Companion.getService(IMusicStoreService.class);
        musicStoreService.start(fragment, requestCode / 1000, clipMillis, validMusicPosition);
    }

    /**
     * Starts the music store with the same arguments and division as the four-argument overload;
     * artId is not passed on.
     */
    public void startMusicPickerForResult(Fragment fragment, int requestCode, String[] clipMillis, int
            validMusicPosition, String artId) {
        IMusicStoreService musicStoreService = (IMusicStoreService) Axis.Companion.getService(IMusicStoreService.class);
        musicStoreService.start(fragment, requestCode / 1000, clipMillis, validMusicPosition);
    }

    /**
     * Opens the selector for a single video of type 2, filtered by MIME type and by maxDuration.
     */
    @Override
    public void startVideoPickerForResult(Fragment fragment, int maxDuration, String[] mimeTypes, int requestCode) {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setType(2)
                .setMultiSelect(false)
                .setSelectableFilter(new FileTypeSelectableFilter(1, mimeTypes), new DurationSelectableFilter(2, maxDuration))
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * Same as the Fragment video picker but from an Activity, with the camera turned off and a
     * custom output path.
     */
    public void startVideoPickerWithoutCameraForResult(Activity activity, int maxDuration, String[] mimeTypes, String
            customOutputPath, int requestCode) {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForActivity(activity);
        builder.setShowCamera(false)
                .setType(2)
                .setCustomPath(customOutputPath)
                .setMultiSelect(false)
                .setSelectableFilter(new FileTypeSelectableFilter(1, mimeTypes), new DurationSelectableFilter(2, maxDuration))
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * Full Fragment cropper launch: start time and duration select the clip, aspect ratio and crop
     * offsets set the frame, and allowClip and needScale are passed through.
     */
    @Override
    public void startVideoCropperForResult(
            Fragment fragment,
            String srcPath,
            String outputPath,
            long startMs,
            long duration,
            int aspectX,
            int aspectY,
            int cropX,
            int cropY,
            boolean allowClip,
            boolean needScale,
            int requestCode) {
        CropConfig.Builder builder = VideoCropLauncher.createConfigForFragment(fragment);
        builder.setCropY(cropY)
                .setSrcPath(srcPath)
                .setOutputPath(outputPath)
                .setStartTime(startMs)
                .setDuration(duration)
                .setAspectRatio(aspectX, aspectY)
                .setCropX(cropX)
                .setRequestCode(requestCode)
                .setAllowClip(allowClip)
                .setNeedScale(needScale)
                .start();
    }

    /**
     * Starts at 0 ms and allows clipping, then delegates to the full Fragment overload.
     */
    @Override
    public void startVideoCropperForResult(
            Fragment fragment,
            String srcPath,
            String outputPath,
            long duration,
            int aspectX,
            int aspectY,
            int cropX,
            int cropY,
            boolean needScale,
            int requestCode) {
        // The literal 0 is the start time and true is allowClip in the full overload's order.
        startVideoCropperForResult(fragment, srcPath, outputPath, 0, duration, aspectX,
                aspectY, cropX, cropY, true, needScale, requestCode);
    }

    /**
     * Sets an end time in place of a duration and leaves allowClip and needScale to the builder's
     * defaults.
     */
    @Override
    public void startVideoCropperForResult(Fragment fragment, String srcPath, String outputPath, long startMs, long endMs, int aspectX, int aspectY, int cropX, int cropY, int requestCode) {
        CropConfig.Builder builder = VideoCropLauncher.createConfigForFragment(fragment);
        builder.setCropY(cropY)
                .setSrcPath(srcPath)
                .setOutputPath(outputPath)
                .setStartTime(startMs)
                .setEndMs(endMs)
                .setAspectRatio(aspectX, aspectY)
                .setCropX(cropX)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * Activity version of the cropper launch with a start time and duration; needScale is not set.
     */
    @Override
    public void startVideoCropperForResult(Activity activity, String srcPath, String outputPath, long startMs, long duration, int aspectX, int aspectY, int cropX, int cropY, boolean allowClip, int requestCode) {
        CropConfig.Builder builder = VideoCropLauncher.createConfigForActivity(activity);
        builder.setCropY(cropY)
                .setSrcPath(srcPath)
                .setOutputPath(outputPath)
                .setStartTime(startMs)
                .setDuration(duration)
                .setAspectRatio(aspectX, aspectY)
                .setCropX(cropX)
                .setRequestCode(requestCode)
                .setAllowClip(allowClip)
                .start();
    }

    /**
     * Starts at 0 ms with clipping allowed, delegating to the Activity overload above.
     */
    @Override
    public void startVideoCropperForResult(Activity activity, String srcPath, String outputPath, long duration, int aspectX, int aspectY, int cropX, int cropY, int requestCode) {
        startVideoCropperForResult(activity, srcPath, outputPath, 0, duration, aspectX, aspectY, cropX, cropY, true, requestCode);
    }

    /**
     * Activity version that gives the clip by start and end times, with no allowClip set.
     */
    @Override
    public void startVideoCropperForResult(Activity activity, String srcPath, String outputPath, long startMs, long endMs, int aspectX, int aspectY, int cropX, int cropY, int requestCode) {
        CropConfig.Builder builder = VideoCropLauncher.createConfigForActivity(activity);
        builder.setCropY(cropY)
                .setSrcPath(srcPath)
                .setOutputPath(outputPath)
                .setStartTime(startMs)
                .setEndMs(endMs)
                .setAspectRatio(aspectX, aspectY)
                .setCropX(cropX)
                .setRequestCode(requestCode)
                .start();
    }

    /**
     * Opens a multi-type media picker with minimum and maximum counts and a duration range. It
     * takes no crop options and no preselected items.
     */
    public void startMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[]
            mimeTypes, @NonNull int[] sourceTypes, boolean multiSelect, int minSelectable,
                                          int maxSelectable, int spanCount,
                                          boolean enableCamera, int minDuration,
                                          int maxDuration) {

        // Source type 1 stays 1, every other type becomes 2
        int[] modifiedSourceTypes = new int[sourceTypes.length];
        // For example sourceTypes {1, 2, 3} become {1, 2, 2}; a zero-length array gives a
        // zero-length array.
        for (int i = 0; i < sourceTypes.length; i++) {
            modifiedSourceTypes[i] = sourceTypes[i] ==
                    1 ? 1 : 2;
        }
        // setShowCamera is called twice in this chain, first with false and later with
        // enableCamera.
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setType(3)
                .setShowCamera(false)
                .setRequestCode(requestCode)
                .setMultiSelect(multiSelect)
                .setCheckLimit(minSelectable)
                .setSpanCount(spanCount)
                .setMaxCount(maxSelectable)
                .setMediaTypes(modifiedSourceTypes)
                .setSelectableFilter(new FileTypeSelectableFilter(1,
                        mimeTypes))
                .setShowCamera(enableCamera)
                .setDurationRange(minDuration, maxDuration)
                .start();
    }

    /**
     * Preselects the given paths and sets a MediaPickerSelectableFilter built from filterType, the
     * MIME types and filterLimit. hasCrop is passed as multiSelect, and selectFlag goes to the
     * builder unchanged.
     */
    @Override
    public void startMediaPickerForResult(Fragment fragment, int filterType, int selectFlag, String[]
            mimeTypeName, int filterLimit, int requestCode, boolean hasCrop,
 boolean showCamera, int maxSelectable, int spanCount, ArrayList<String>
            selectedImagePaths, ArrayList<MediaCropOption> config) {
        ArrayList<LocalResource> selectedResource = new ArrayList<>();
        // selectedImagePaths must not be null; an empty list means nothing is preselected.
        for (String filePath : selectedImagePaths) {
            LocalResource resource = new LocalResource();
            resource.path = filePath;
            selectedResource.add(resource);
        }
        // As in pickFromAlbum, a null config gives null crop options, not an empty list.
        ArrayList<CropOption> cropOptionArrayList = null;
        if (config != null) {
            cropOptionArrayList = new ArrayList<CropOption>();
            for (MediaCropOption intentConfig : config) {
                cropOptionArrayList.add(imageSelectorCropOption(intentConfig));
            }
        }
        // Unlike pickFromAlbum this uses type 3 and sets no output path, image name or
        // selected-images list.
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForFragment(fragment);
        builder.setSelectedList(selectedResource)
                .setType(3)
                .setMultiSelect(hasCrop)
                .setSelectFlag(selectFlag)
                .setShowCamera(showCamera)
                .setSpanCount(spanCount)
                .setMaxCount(maxSelectable)
                .setSelectableFilter(new MediaPickerSelectableFilter(filterType,
                        mimeTypeName, filterLimit))
                .setRequestCode(requestCode)
                .setCropOptions(cropOptionArrayList)
                .start();
    }
}
