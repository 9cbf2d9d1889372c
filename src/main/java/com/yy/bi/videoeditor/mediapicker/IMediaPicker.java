package com.yy.bi.videoeditor.mediapicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.ProguardKeepClass;

/**
 * Starts pickers and croppers whose results come back through onActivityResult. They are read with
 * the parse methods at the end. Every parse method may return null, so callers must check the
 * result before use.
 */
@ProguardKeepClass
public interface IMediaPicker {
    /**
     * 默认媒体选择器, 选择图片
     */
    int MEDIA_TYPE_IMAGE = 1;
    /**
     * 默认媒体选择器, 选择视频
     */
    int MEDIA_TYPE_VIDEO = 2;

    @IntDef({MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {
    }

    /**
     * JPG类型, 具体参考 MediaStore.Images.Media.MIME_TYPE
     */
    int IMAGE_TYPE_JPG = 1;

    /**
     * PNG类型, 具体参考 MediaStore.Images.Media.MIME_TYPE
     */
    int IMAGE_TYPE_PNG = 2;

    /**
     * GIF类型, 具体参考 MediaStore.Images.Media.MIME_TYPE
     */
    int IMAGE_TYPE_GIF = 4;

    /**
     * WEBP类型, 具体参考 MediaStore.Images.Media.MIME_TYPE
     */
    int IMAGE_TYPE_WEBP = 8;

    /**
     * 图片全部类型, 具体参考 MediaStore.Images.Media.MIME_TYPE
     */
    int IMAGE_TYPE_ALL = -1;

    /**
     * The values are distinct bits (1, 2, 4, 8), and -1 has every bit set. The annotation lacks
     * flag = true, so lint accepts one constant, not an OR of several such as JPG | PNG = 3.
     */
    @IntDef(value = {IMAGE_TYPE_JPG, IMAGE_TYPE_PNG, IMAGE_TYPE_GIF, IMAGE_TYPE_WEBP, IMAGE_TYPE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    @interface ImageType {
    }

    /**
     * 启动图片选择器, 可单选, 可多选
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, @ImageType int imageType,
                                   boolean isCheckMode, @Nullable String cropOutputPath, boolean isFreeCrop,
                                   List<Boolean> isGif);

    /**
     * 对摄像头启动裁切页面
     *
     * @param cropOutputPath 图片裁切后的路径
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, @Nullable File cameraSrcFile, String cropOutputPath,
                                   int outputX, List<Boolean> isGif);

    /**
     * 图片选择器, 可单选, 可多选, 详细参数请看参数说明
     *
     * @param maxCount       最大图片选择量
     * @param isViewAlbum    是否查看大图
     * @param isCrop         是否裁切
     * @param cropOutputPath 图片裁切后的路径
     * @param cropOption     具体裁切过程中的选择项
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, int maxCount, boolean isViewAlbum,
                                   boolean isCrop, int outputX, int outputY, ArrayList<String> cropOutputPath,
                                   ArrayList<MediaCropOption> cropOption, List<Boolean> isGif);

    /**
     * 默认媒体选择器, 详细参数请看参数说明
     *
     * @param mediaType      是否为图片or视频
     * @param mimeType       文件类型
     * @param maxCount       最大图片选择量
     * @param isViewAlbum    查看大图
     * @param isCrop         是否裁切
     * @param cropOutputPath 图片裁切后的路径
     * @param cropOption     具体裁切过程中的选择项
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, @MediaType int mediaType,
                                   String[] mimeType, int maxCount, int channel,
                                   boolean isViewAlbum, boolean isCrop, int outputX, int outputY,
                                   ArrayList<String> cropOutputPath,
                                   ArrayList<MediaCropOption> cropOption);

    /**
     * 启动简单模式的图片选择器(只有一个图片选择功能)
     *
     * @param maxCount  最大图片选择量
     */
    void justSingleMediaPickerForResult(Fragment fragment, final int requestCode, @NonNull String[] mimeType, final int maxCount);

    /**
     * 启动简单模式的视频选择器
     *
     * @param maxCount 最大视频选择量
     */
    void startVideoPickerForResult(Fragment fragment, final int requestCode, String[] mimeType, final int maxCount);

    /**
     * 启动指定模式的图片选择器(只有一个图片选择功能)
     */
    void startMediaPickerForResult(Fragment fragment, final int requestCode, String[] mimeType, final int maxCount, int mediaType, boolean showCamera);

    /**
     * 启动音乐选择器
     */
    void startMusicPickerForResult(Fragment fragment, final int requestCode, String[] mimeType, final int maxCount);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长固定可使用该接口
     *
     * @param mediaPath     视频原始路径
     * @param cropOutputDir 裁切视频输出文件夹目录
     * @param cropTime      裁切时长
     * @param compressLevel 压缩等级
     */
    void startVideoCropperForResult(Activity activity, String mediaPath, String cropOutputDir, long cropTime, int cropFrameWidth, int cropFrameHeight, int compressine, int compressLevel, int requestCode);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长为 from to
     *
     * @param mediaPath     视频原始路径
     * @param cropOutputDir 裁切视频输出文件夹目录
     * @param cropFromTime  开始时间, 单位: 毫秒
     * @param cropToTime    结束时间, 单位: 毫秒
     * @param compressLevel 压缩等级
     */
    void startVideoCropperForResult(Activity activity, String mediaPath, String cropOutputDir, long cropFromTime, long cropToTime, int cropFrameWidth, int cropFrameHeight, int compressine, int compressLevel, int requestCode);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长为 from to
     *
     * @param mediaPath       视频原始路径
     * @param cropOutputDir   裁切视频输出文件夹目录
     * @param cropFromTime    开始时间, 单位: 毫秒
     * @param cropToTime      结束时间, 单位: 毫秒
     * @param compressLevel   压缩等级
     * @param isChooseSupport 启动 选择/裁切 页面
     */
    void startVideoCropperForResult(Activity activity, String mediaPath, String cropOutputDir, long cropFromTime, long cropToTime, int cropFrameWidth, int cropFrameHeight, int compressine, int compressLevel, boolean isChooseSupport, int requestCode);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长固定可使用该接口
     *
     * @param mediaPath     视频原始路径
     * @param cropOutputDir 裁切视频输出文件夹目录
     * @param cropTime      裁切时长
     * @param cropFrameWidth
     * @param cropFrameHeight
     * @param compressLevel 压缩等级
     */
    void startVideoCropperForResult(Fragment fragment, String mediaPath, String cropOutputDir, long cropTime, int cropFrameWidth, int cropFrameHeight, int outputWidth, int outputHeight, boolean compressine, int compressLevel);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长为 from to
     *
     * @param mediaPath     视频原始路径
     * @param cropOutputDir 裁切视频输出文件夹目录
     * @param cropFromTime  开始时间, 单位: 毫秒
     * @param cropToTime    结束时间, 单位: 毫秒
     * @param compressLevel 压缩等级
     */
    void startVideoCropperForResult(Fragment fragment, String mediaPath, String cropOutputDir, long cropFromTime, long cropToTime, int cropFrameWidth, int cropFrameHeight, int compressine, int compressLevel, int requestCode);

    /**
     * 视频裁切参照 {@link IMediaPicker#parseVideoCropResult(int, int, Intent)} 返回
     * 裁切时长为 from to
     *
     * @param mediaPath       视频原始路径
     * @param cropOutputDir   裁切视频输出文件夹目录
     * @param cropFromTime    开始时间, 单位: 毫秒
     * @param cropToTime      结束时间, 单位: 毫秒
     * @param isChooseSupport 启动 选择/裁切 页面
     * @param compressLevel   压缩等级
     */
    void startVideoCropperForResult(Fragment fragment, String mediaPath, String cropOutputDir, long cropFromTime, long cropToTime, int cropFrameWidth, int cropFrameHeight, int outputWidth, int outputHeight, boolean isChooseSupport, boolean compressine, int compressLevel);

    /**
     * 解析视频裁切后的数据
     */
    @Nullable
    VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data);

    /**
     * 解析 media 结果数据
     *
     * @return filePath
     */
    @Nullable
    String parseMediaResult(int requestCode, int resultCode, Intent data);

    /**
     * 解析简单模式的图片结果数据
     */
    @Nullable
    UriResource parseImageResult(int requestCode, int resultCode, Intent data);

    /**
     * 解析简单模式的图片结果数据
     */
    @Nullable
    List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data);

    /**
     * 解析简单模式的视频结果数据
     */
    @Nullable
    UriResource parseVideoResult(int requestCode, int resultCode, Intent data);

    /**
     * 解析简单模式的视频结果数据
     */
    @Nullable
    List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data);

    /**
     * 解析简单模式的music结果数据
     */
    @Nullable
    MusicBean parseMusicResult(int requestCode, int resultCode, Intent data);
}
