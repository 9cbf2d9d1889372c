/*
 * Button listener for AlertDialogHolder. Index 1, the ok button, calls loadSDKNeedFile on
 * progressBar, which must be set first; other indices dismiss the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

import com.ai.fly.view.DownLoadSDKMaterialProgressBar;

public class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    public DownLoadSDKMaterialProgressBar progressBar;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 1: ok button of AlertDialogHolder
        if (which == 1) {
            progressBar.loadSDKNeedFile();
        } else {
            dialog.dismiss();
        }
    }
}
