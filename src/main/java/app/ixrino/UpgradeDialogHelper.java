/*
 * Builds and shows an upgrade prompt whose button opens the store page for this app's own package
 * and logs a click event. A new helper is created for each showing, and the activity must still be
 * alive when show() runs, because get() is dereferenced without a check.
 */
package app.ixrino;

import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ai.fly.ixrino.R;

import app.ixrino.view.UpgradeDialog;
import lib.common.market.AppStoreUtil;
import app.stats.StatsReporter;

import java.lang.ref.WeakReference;

/**
 * 升级弹窗
 */

public class UpgradeDialogHelper {

    public WeakReference<FragmentActivity> activityRef;
    public UpgradeDialog dialog;

    public UpgradeDialogHelper(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    public void show() {
        dialog = new UpgradeDialog(activityRef.get());
        dialog.setMessage(activityRef.get().getResources().getString(R.string.comm_upgrade_msg));
        dialog.setTitle(R.string.comm_upgrade_title);
        // The positive button uses the same string resource as the title.
        dialog.setPositiveButton(R.string.comm_upgrade_title);

        dialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Only a which value of 1 acts; other values do nothing, and the dismiss listener
                // below only logs.
                if (which == 1) {
                    //跳转商城
                    AppStoreUtil.openAppStore(activityRef.get(), activityRef.get().getPackageName());

                    StatsReporter.getInstance().onEvent("IxriNoUpgradeClick");
                }
            }
        });

        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("CommUpgradeHelper", "onDismiss()");
            }
        });

        dialog.show();

    }

}
