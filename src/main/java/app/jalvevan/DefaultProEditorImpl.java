/*
 * Fallback pro editor: launching does nothing and parsing yields no bundle, but progress dialogs
 * are real ones built from the video editor's default dialog widget.
 */
package app.jalvevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.widget.VeDefaultProgressDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultProEditorImpl implements ProEditor {
    @Override
    public void launchEditor(@NotNull Fragment fragment, @NotNull VideoEditOptions options, @NotNull Bundle extra, int pageEnum) {

    }

    @NotNull
    @Override
    public ProgressDialog2 createProgressDialog(@NotNull Activity activity) {
        // VeDefaultProgressDialog is returned as a ProgressDialog2. This is the only method in
        // this class that produces a working object.
        return new VeDefaultProgressDialog(activity);
    }

    @Nullable
    @Override
    public Bundle parseResult(int requestCode, @Nullable Intent intent) {
        return null;
    }
}
