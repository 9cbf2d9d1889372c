/*
 * Abstracts where effect, lyric, segment-cache and temporary files are kept.
 */
package app.jalvevan;

import java.io.File;

public interface CacheDirProvider {

    File getEffectDir();

    File getLyricDir();

    File getSegmentCacheDir();

    File getTempDir();
}
