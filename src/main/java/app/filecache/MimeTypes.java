/*
 * Maps a MIME type to a dot-prefixed file extension from a small table filled lazily on the first
 * lookup; unknown types return null.
 */
package app.filecache;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    public static Map<String, String> mimeMap = new HashMap<>();
    /**
     * Set before the table is filled, so later calls return at once.
     */
    public static boolean init;

    public static String getExtension(String mimeType) {
        initMimeTypes();
        String ext = mimeMap.get(mimeType);
        if (ext != null) {
            ext = "." + ext;
        }
        return ext;
    }

    public static void initMimeTypes() {
        if (init) {
            return;
        }
        init = true;
        mimeMap.put("application/vnd.android.package-archive", "apk");
        mimeMap.put("text/xml", "xml");
        mimeMap.put("video/mpeg4", "mp4");
        mimeMap.put("video/mp4", "mp4");
        mimeMap.put("image/jpeg", "jpeg");
        mimeMap.put("application/msword", "doc");
        // Replaces the jpeg entry above, so image/jpeg yields .jpg.
        mimeMap.put("image/jpeg", "jpg");
        mimeMap.put("audio/mp3", "mp3");
        mimeMap.put("application/pdf", "pdf");
        mimeMap.put("image/png", "png");
    }
}
