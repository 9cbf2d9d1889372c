package com.bi.media;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders the frames a snapshot run wrote (named &lt;prefix&gt;&lt;n&gt;.jpg) for display.
 */
public final class ImageBitmapConverter {

    private ImageBitmapConverter() {
    }

    /**
     * The files sorted by their frame number (the digits before the extension), at most count of
     * them; a count of 0 or less keeps all.
     */
    public static File[] convertFiles(File[] files, int count) {
        if (files == null) {
            return new File[0];
        }
        File[] sorted = files.clone();
        Arrays.sort(sorted, Comparator.comparingLong(ImageBitmapConverter::frameNumber)
                .thenComparing(File::getName));
        return count > 0 && sorted.length > count ? Arrays.copyOf(sorted, count) : sorted;
    }

    private static long frameNumber(File file) {
        String name = file.getName();
        int end = name.lastIndexOf('.');
        if (end < 0) {
            end = name.length();
        }
        int start = end;
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        try {
            return start < end ? Long.parseLong(name.substring(start, end)) : Long.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
