package com.bi.musicstore.music;

import java.io.File;
import java.io.Serializable;

/**
 * How the music store is opened: where it caches downloads (null: the app's private "musicstore"
 * folder), whether a picked song must be clipped to clipDurationS, and whether the upload entry shows.
 */
public class MSLaunchOption implements Serializable {
    public File cacheDir;
    public boolean needRealClip;
    public int clipDurationS;
    public boolean showUploadEntry;
    /** The local tab lists songs whose length (ms) lies within these bounds. */
    public long minDurationMs = 0L;
    public long maxDurationMs = Long.MAX_VALUE;
}
