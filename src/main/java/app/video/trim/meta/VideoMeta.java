package app.video.trim.meta;

/** A video's size, length and bit rate, as the cropper reads them. */
public class VideoMeta {
    public int width;
    public int height;
    public long durationMs;
    public long bitrate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "VideoMeta{width=" + width + ", height=" + height + ", durationMs=" + durationMs
                + ", bitrate=" + bitrate + "}";
    }
}
