package common.media.image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spreads a sequence of frame images over a wanted number of samples.
 */
public final class ImageFileInterpolateHelper {

    private ImageFileInterpolateHelper() {
    }

    /**
     * Returns the frames in order. When there are fewer frames than sampleCount, frames are
     * repeated (nearest earlier frame) so that the result holds sampleCount entries; otherwise
     * the frames are returned as they are. A null or empty array gives an empty list.
     */
    public static List<File> interpolate(File[] files, int sampleCount) {
        if (files == null || files.length == 0) {
            return new ArrayList<>();
        }
        if (files.length >= sampleCount) {
            return new ArrayList<>(Arrays.asList(files));
        }
        List<File> result = new ArrayList<>(sampleCount);
        for (int i = 0; i < sampleCount; i++) {
            result.add(files[(int) ((long) i * files.length / sampleCount)]);
        }
        return result;
    }
}
