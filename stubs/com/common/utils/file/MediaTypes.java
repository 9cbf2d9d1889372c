// Stand-in for the maker's common file-type helper (MediaTypes of its common utils), which no registry
// serves: tells images from videos by the file name's extension. Called members only.
package com.common.utils.file;

import java.util.Locale;

public final class MediaTypes {
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif", ".heic", ".heif"};
    private static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".mov", ".mkv", ".webm", ".avi", ".m4v", ".ts"};

    private MediaTypes() {
    }

    public static boolean isImage(String path) {
        return endsWithAny(path, IMAGE_EXTS);
    }

    public static boolean isVideo(String path) {
        return endsWithAny(path, VIDEO_EXTS);
    }

    private static boolean endsWithAny(String path, String[] exts) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.US);
        for (String e : exts) {
            if (p.endsWith(e)) {
                return true;
            }
        }
        return false;
    }
}
