package com.yy.bimodule.resourceselector.resource.loader;

import java.io.File;
import java.io.Serializable;

/**
 * One picked or pickable media file: an image (type 1) or a video (type 2) on the device, or an
 * online image that is downloaded on demand (then onLineImage describes it).
 */
public class LocalResource implements Serializable, Comparable<LocalResource> {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public int type;
    public String path;
    public long size;
    /** Last modification time as MediaStore gives it (seconds). */
    public long modified;
    public long durationMs;
    public String mimeType;
    public long fileLength;
    public boolean isFromOnline;
    public OnlineImageWrap onLineImage;

    public LocalResource() {
    }

    public LocalResource(int type, String path, long size, long modified, long durationMs, String mimeType) {
        this.type = type;
        this.path = path;
        this.size = size;
        this.modified = modified;
        this.durationMs = durationMs;
        this.mimeType = mimeType;
        this.fileLength = size;
    }

    /** An image resource for a file on disk, e.g. a cropped or cached picture. */
    public static LocalResource createImageTypeLocalResource(File file) {
        String name = file.getName().toLowerCase();
        String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        return new LocalResource(TYPE_IMAGE, file.getAbsolutePath(), file.length(), file.lastModified() / 1000,
                0, mime);
    }

    /** Newest first. */
    @Override
    public int compareTo(LocalResource other) {
        return Long.compare(other.modified, modified);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalResource)) {
            return false;
        }
        LocalResource that = (LocalResource) o;
        return type == that.type && (path == null ? that.path == null : path.equals(that.path));
    }

    @Override
    public int hashCode() {
        return 31 * type + (path == null ? 0 : path.hashCode());
    }
}
