/*
 * Reads an image file's EXIF orientation tag and turns it into a rotation in degrees: 0, 90, 180
 * or 270.
 */
package app.media.util;

import androidx.exifinterface.media.ExifInterface;

public class ExifUtils {
    public static int getExifRotation(String imageFile) {
        // 0 stays the result for a missing tag, a normal or mirrored orientation, and any
        // exception while opening or parsing the file, which is only printed.
        int exifRotation = 0;
        try {
            int exifOrientation = new ExifInterface(imageFile).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (exifOrientation != -1) {
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    exifRotation = 90;
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    exifRotation = 180;
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    exifRotation = 270;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exifRotation;
    }
}
