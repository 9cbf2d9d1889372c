/*
 * Contract for launching the pro editor from a fragment, reading its result back as a Bundle, and
 * creating the progress dialog the editor shows.
 */
package app.jalvevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.bean.VideoEditOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProEditor {
    /**
     * DefaultProEditorImpl names the last parameter pageEnum and ignores every argument.
     */
    void launchEditor(@NotNull Fragment fragment, @NotNull VideoEditOptions options, @NotNull
    Bundle extra, int requestCode);

    @Nullable
    Bundle parseResult(int requestCode, @Nullable Intent data);

    @NotNull
    ProgressDialog2 createProgressDialog(@NotNull Activity activity);
}
