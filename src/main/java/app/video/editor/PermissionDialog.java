/*
 * Keeps a context taken from an activity or a fragment, and show builds an alert whose positive
 * button opens the system's application-details settings screen for this package.
 */
package app.video.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.R;

/**
 * Tells the user that the editor needs the denied permissions and offers to open the app's system
 * settings page to grant them.
 */
public class PermissionDialog {
    private final Context context;

    public PermissionDialog(Activity activity) {
        this.context = activity;
    }

    public PermissionDialog(Fragment fragment) {
        // A null fragment, or one whose getContext gives null, leaves the context null, and show
        // then does nothing.
        this.context = fragment == null ? null : fragment.getContext();
    }

    public void show() {
        // An activity that is finishing or destroyed can no longer show a dialog window, so the
        // dialog is skipped for it.
        if (context == null || (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.video_editor_permission_denied_tips)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.video_editor_permission_go_settings, (d, w) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    // Starting an activity from a context that is not an activity needs
                    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .show();
    }
}
