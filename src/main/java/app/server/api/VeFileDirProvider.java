/*
 * Supplies the editor's cache directories, each a named folder obtained through
 * AppCacheFileUtil.getCacheDir.
 */
package app.server.api;

import com.dralavo.commonutil.util.AppCacheFileUtil;

import java.io.File;

import app.jalvevan.CacheDirProvider;
import tv.athena.util.RuntimeInfo;

/**
 * VE模块缓存目录提供者
 */
public class VeFileDirProvider implements CacheDirProvider {

    @Override
    public File getEffectDir() {
        return AppCacheFileUtil.getCacheDir("effect_download");
    }

    @Override
    public File getLyricDir() {
        return AppCacheFileUtil.getCacheDir(".lyric");
    }

    @Override
    public File getSegmentCacheDir() {
        return AppCacheFileUtil.getCacheDir(".segmentCache");
    }

    /**
     * 临时工作目录
     */
    @Override
    public File getTempDir() {
        File file = AppCacheFileUtil.getCacheDir("temp");
        // If the shared temp cache directory is unavailable, ve_temp_cache is placed directly
        // under the app context's cache directory instead.
        if (file != null) {
            return new File(file, "ve_temp_cache");
        } else {
            return new File(RuntimeInfo.getAppContext().getCacheDir() + File.separator + "ve_temp_cache");
        }
    }
}
