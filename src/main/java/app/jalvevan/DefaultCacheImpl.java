/*
 * Fallback directory provider that builds every path from the app context: the effect, lyric and
 * temp directories sit under the internal cache directory, and the segment cache sits under the
 * external files directory.
 */
package app.jalvevan;

import java.io.File;

import tv.athena.util.RuntimeInfo;

public class DefaultCacheImpl implements CacheDirProvider {

    @Override
    public File getEffectDir() {
        // Only a File object is built here; the directory itself is not created.
        return new File(RuntimeInfo.getAppContext().getCacheDir().getAbsolutePath() +
                File.separator + "ve_effect_download");
    }

    @Override
    public File getLyricDir() {
        return new File(RuntimeInfo.getAppContext().getCacheDir().getAbsolutePath() +
                File.separator + "ve_lyric_download");
    }

    @Override
    public File getSegmentCacheDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and callers then
        // receive null instead of a directory.
        File filesDir = RuntimeInfo.getAppContext().getExternalFilesDir("");
        if (filesDir != null)
            return new File(filesDir.getAbsolutePath() + File.separator + "ve_segment_cache");
        else
            return null;
    }

    @Override
    public File getTempDir() {
        return new File(
                RuntimeInfo.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "ve_temp"
        );
    }
}
