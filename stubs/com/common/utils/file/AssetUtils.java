// Stand-in for the editor SDK's asset helper (com.common.utils.file.AssetUtils), which no registry
// serves: copies one file of the app's assets into a directory. Called members only.
package com.common.utils.file;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetUtils {
    private AssetUtils() {
    }

    /** Copies asset [assetName] to [targetDir]/[assetName]; false when the asset or the copy fails. */
    public static boolean saveFile(Context context, String assetName, String targetDir) {
        if (context == null || assetName == null || targetDir == null) {
            return false;
        }
        File dir = new File(targetDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File out = new File(dir, assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.w("AssetUtils", "saveFile " + assetName + " failed: " + e);
            out.delete();
            return false;
        }
    }
}
