/*
 * Turns a File into a Uri for sharing with other apps. On Android N and later, unless a
 * FileProvider Uri is forced, it first tries to return a plain file Uri after changing StrictMode.
 * Otherwise it falls back to a content Uri from the FileProvider authority named in resources.
 */
package app.filecache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.ai.fly.base.R;

import java.io.File;
import java.lang.reflect.Method;

public class FileUris {

    /**
     * Gets the Uri of file.
     *
     * @param context   the context
     * @param imageFile the image file
     * @return the Uri of file
     */
    public static Uri getFileUri(final Context context, final File imageFile) {
        return buildFileUri(context, imageFile, false);
    }

    public static Uri buildFileUri(Context context, File file, boolean forceUseFileProvider) {
        // A null or non-existent file yields null on every path.
        if (file != null && file.exists()) {
            // transform file to Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !forceUseFileProvider) {
                try {
                    // A fresh builder's policy replaces the current VM policy before the file Uri
                    // is returned; detectFileUriExposure is called on the builder only after that
                    // policy was built.
                    final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                    return Uri.fromFile(file);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !forceUseFileProvider) {
                try {
                    // Reached only if the first block threw; invokes the hidden StrictMode method
                    // by reflection.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                    return Uri.fromFile(file);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return getProviderFileUri(context, file);
        } else {
            return null;
        }
    }

    /**
     * Gets provider file uri.
     *
     * @param context the context
     * @param file    the file
     * @return the Uri of file
     */
    public static Uri getProviderFileUri(Context context, File file) {
        String authority = context.getString(R.string.file_provider);
        return getProviderUriByAuthority(context, file, authority);
    }

    public static Uri getProviderUriByAuthority(Context context, File file, String authority) {
        if (file != null && file.exists()) {
            // Before N a file Uri is returned even here; from N, FileProvider requires the
            // authority to match a declared provider.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?
                    FileProvider.getUriForFile(context, authority, file) :
                    Uri.fromFile(file);
        } else {
            return null;
        }
    }

}
