package com.bi.minivideo.camera;

import android.net.Uri;

import java.io.Serializable;

/**
 * One local video or image found on the device: its file path, thumbnail path, content uri,
 * duration in milliseconds and whether the user has selected it. Two entries are the same file
 * when their paths are equal. The uri is not serialised (android.net.Uri is not Serializable).
 */
public class LocalMediaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String thumb;
    public transient Uri uri;
    public long time;
    public boolean select;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalMediaInfo)) return false;
        String other = ((LocalMediaInfo) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "LocalMediaInfo(path=" + path + ", time=" + time + ", select=" + select + ")";
    }
}
