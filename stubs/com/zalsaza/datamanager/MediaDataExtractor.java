// Stand-in for com.zalsaza.datamanager.MediaDataExtractor of the maker's media SDK (no registry
// serves it): opens a recorded segment file and hands its video and audio data to the edit engines.
// Here open checks the file, extract notes which kinds of data were taken, release forgets the file.
package com.zalsaza.datamanager;

import java.io.File;
import java.util.EnumSet;

public class MediaDataExtractor {

    public enum MediaDataType {
        MEDIA_DATA_TYPE_VIDEO,
        MEDIA_DATA_TYPE_AUDIO
    }

    private String path;
    private final EnumSet<MediaDataType> extracted = EnumSet.noneOf(MediaDataType.class);

    /** 0 when the file exists and is not empty, -1 otherwise. */
    public int open(String filePath) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile() || file.length() == 0) {
            path = null;
            return -1;
        }
        path = filePath;
        return 0;
    }

    /** 0 when a file is open (the data of this kind is taken), -1 otherwise. */
    public int extract(MediaDataType type) {
        if (path == null) {
            return -1;
        }
        extracted.add(type);
        return 0;
    }

    public boolean hasExtracted(MediaDataType type) {
        return extracted.contains(type);
    }

    public void release() {
        path = null;
        extracted.clear();
    }
}
