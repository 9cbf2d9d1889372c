/*
 * Shows a rating prompt for a comment until the user presses one of its buttons. A per-comment
 * preference flag is set on any button press; IxriNoExtServiceImpl.checkCommentUnLock reads the
 * same key. The positive button also opens this app's store page and posts a CommentLockEvent
 * carrying the comment id.
 */
package app.ixrino;

import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ai.fly.ixrino.R;

import app.ixrino.model.CommentLockEvent;
import app.ixrino.view.CommentLockDialog;
import lib.common.market.AppStoreUtil;
import app.common.util.PrefsUtil;
import app.stats.StatsReporter;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 评价弹窗
 */

public class CommentLockHelper {

    public WeakReference<FragmentActivity> activityRef;
    public CommentLockDialog dialog;

    public CommentLockHelper(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    public void showCommentLock(final String commentId) {
        // A null commentId still forms a key, PreKey_CommentLocknull, through string
        // concatenation.
        String key = "PreKey_CommentLock" + commentId;
        if (PrefsUtil.getBoolean(key, false)) {
            return;
        }

        // Assumes the activity is still alive, because get() is dereferenced here without a check.
        dialog = new CommentLockDialog(activityRef.get());
        dialog.setMessage(activityRef.get().getResources().getString(R.string.comment_lock_msg));
        dialog.setTitle(R.string.comment_lock_title);
        dialog.setPositiveButton(R.string.comment_lock_ok);
        dialog.setNegativeButton(R.string.comment_lock_cancel);

        dialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Set before branching, so either button marks the comment as done. Dismissing
                // without pressing a button leaves the flag unset, and the prompt can show again.
                PrefsUtil.putBoolean(key, true);
                // A which value of 1 is the only one that opens the store; every other value is
                // logged as a decline.
                if (which == 1) {
                    //跳转商城
                    AppStoreUtil.openAppStore(activityRef.get(), activityRef.get().getPackageName());

                    EventBus.getDefault().post(new CommentLockEvent(commentId));

                    StatsReporter.getInstance().onEvent("CommentLockFiveStarClick");
                } else  {
                    StatsReporter.getInstance().onEvent("CommentLockNoThanksClick");
                }
            }
        });

        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("CommentLockHelper", "onDismiss()");
            }
        });

        dialog.show();

    }

}
