// Stand-in for tools.base.util.media.MediaSizeUtils of the maker's media toolbox (no registry
// serves it): the stored picture size of a video or image file, read with the platform's
// MediaMetadataRetriever (videos) or BitmapFactory bounds (images). Called members only.
package tools.base.util.media;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public final class MediaSizeUtils {
    private MediaSizeUtils() {
    }

    /** {width, height} of the file at path; {0, 0} when it can't be read. */
    public static int[] getSize(String path) {
        int[] size = {0, 0};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            size[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            size[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (size[0] == 0 || size[1] == 0) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            size[0] = Math.max(o.outWidth, 0);
            size[1] = Math.max(o.outHeight, 0);
        }
        return size;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
