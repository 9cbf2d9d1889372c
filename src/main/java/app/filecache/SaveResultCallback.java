/*
 * Reports a save result to the Loader: code 0 with a failure message, or code 1 with a saved
 * message after passing the file to FileUtils.scanMediaFile.
 */
package app.filecache;

import android.content.Context;

import app.request.Loader;
import app.common.util.thread.ThreadUtils;

import com.ai.fly.R;

import java.io.File;

public final class SaveResultCallback implements ThreadUtils.Callback<Boolean> {
    public Context context;
    public Loader resultView;
    public File file;

    @Override
    public void onResult(Boolean arg) {
        // A null result throws NullPointerException on unboxing.
        if (!arg.booleanValue()) {
            resultView.load(0, context.getString(R.string.fu_failed_to_save_and_sd_permission));
        } else {
            FileUtils.scanMediaFile(context, file);
            resultView.load(1, context.getString(R.string.fu_saved_to_album));
        }
    }
}
