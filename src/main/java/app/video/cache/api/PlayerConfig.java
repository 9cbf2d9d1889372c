/*
 * Collects decoder, seek, rendering and colour choices as public fields with defaults, and
 * converts them into PlayerOptions for the player. toPlayerOptions copies each field one to one.
 * It then adds a cache directory built from the VideoCacheDir path plus the cache directory name
 * from PreloadManager.
 */
package app.video.cache.api;

import com.yy.transvod.player.PlayerOptions;

import app.video.cache.VideoCacheDir;
import app.share.manager.PreloadManager;

import java.io.File;

public class PlayerConfig {

    /**
     * AVC视频解码器选择
     * 0（AUTO_SW_DEC: AUTO软解）
     * 1（AUTO_HW_DEC: AUTO硬解）
     * （默认选择1）
     * */
    public int avcCodec = 1;
    /**
     * HEVC视频解码器选择
     * 0（AUTO_SW_DEC: AUTO软解）
     * 1（AUTO_HW_DEC: AUTO硬解）
     * （默认选择1）
     * */
    public int hevcCodec = 1;
    /**
     * Audio解码器选择
     * 0（FFmpeg)
     * （默认选择0）
     * */
    public int audioCodec = 0;

    /**
     * Seek模式
     * 0（精准seek）
     * 1（快速seek）
     * （默认选择1）
     * */
    public int videoSeekMode = 1;

    /**
     * 清除渲染buffer
     * （默认false）
     * */
    public boolean clearRender = false;

    /**
     * 是否用SurfaceView渲染，（默认false）
     */
    public boolean usingSurfaceView = false;

    /**
     * 是否强制使用601色彩空间；
     * 如果true，一定使用601色彩空间；
     * 如果false，流里面有标记色彩空间，就用标记的色彩空间；如果流里面没有标记色彩空间，SD视频(压缩格式是AVC/H264) 默认601，HD视频(压缩格式是HEVC/H265) 默认709
     */
    public boolean forceUse601ColorStandard = false;

    /**
     * 是否强制不裁剪（默认true）
     * 若想用裁剪方式 设置该参数为false
     */
    public boolean forceNotCrop = true;

    /**
     * 采样器选择过滤器,目前仅在硬解中有意义
     * 0-原来的像素复制 1-插值算法 2-bilinear插值
     * (默认选择0)
     */
    public int samplerFilter = 0;

    /**
     * Builds a new options object on each call, so later edits to this config do not reach options
     * that were already built.
     */
    public PlayerOptions toPlayerOptions() {
        PlayerOptions options = new PlayerOptions();
        options.avcCodec = avcCodec;
        options.hevcCodec = hevcCodec;
        options.audioCodec = audioCodec;
        options.videoSeekMode = videoSeekMode;
        options.clearRender = clearRender;
        options.usingSurfaceView = usingSurfaceView;
        options.forceUse601ColorStandard = forceUse601ColorStandard;
        options.forceNotCrop = forceNotCrop;
        options.samplerFilter = samplerFilter;
        //磁盘缓存目录
        VideoCacheDir instance = VideoCacheDir.INSTANCE;
        // With no cache directory set, cacheDirectory keeps its PlayerOptions default. Otherwise
        // it joins the absolute path, the platform separator and the name, as in dir/name.
        if (instance != null && instance.getCacheDir() != null) {
            options.cacheDirectory = instance.getCacheDir()
                .getAbsolutePath()
                + File.separator
                + PreloadManager.getInstance().getCacheDirName();
        }
        return options;
    }
}
