/*
 * Immutable width and height pair with value equality, a hash that mixes both fields, and a "WxH"
 * text form.
 */
package app.filter.settings;

/**
 * Model class containing frame width and height.
 */
final public class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Equal only to another FrameSize with the same width and height; null or any other type gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof FrameSize) {
            FrameSize other = (FrameSize) obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    /**
     * Example: 1280x720 hashes to (1280 << 16) ^ 720 = 0x050002D0, while 720x1280 hashes to
     * 0x02D00500, so swapped sizes get different hashes.
     */
    @Override
    public int hashCode() {
        // width rotated by 16 bits, mixed with height
        return ((width << 16) | (width >>> 16)) ^ height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
