// Stand-in for media.sdk.core.ClipHelper of the maker's media SDK, which no registry serves. The
// real helper writes the shortened copy of a recorded segment to "<segment>.clip"; this stand-in
// cannot cut video, so it writes a full copy of the segment there.
package media.sdk.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipHelper {
    private static final String SUFFIX = ".clip";

    /** Returns false when clipPath does not end in ".clip" or the segment cannot be copied. */
    public static boolean prepareClip(String clipPath) {
        if (clipPath == null || !clipPath.endsWith(SUFFIX)) {
            return false;
        }
        File source = new File(clipPath.substring(0, clipPath.length() - SUFFIX.length()));
        if (!source.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(clipPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
