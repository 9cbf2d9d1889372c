package com.bi.minivideo.main.camera.localvideo.photopick;

/**
 * One album (MediaStore bucket) of the device's pictures: its name, bucket id, picture count and
 * the picture shown as its cover.
 */
public class AlbumInfo {
    public String folder;
    public String bucketId;
    public int count;
    public String image;
    public String thumb;

    @Override
    public String toString() {
        return "AlbumInfo{folder=" + folder + ", bucketId=" + bucketId + ", count=" + count + ", image=" + image + "}";
    }
}
