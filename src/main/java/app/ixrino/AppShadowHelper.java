/*
 * Shows a popup from the server's pop list (a cover image with an optional link) for the host
 * activity, and may follow it with a prompt to turn on notifications. The constructor subscribes
 * popObserver to the activity-scoped AppShadowRequest LiveData. refreshShadow asks for the list,
 * and each published response reaches onPopMsgResult, which tries the entries in order. Each
 * entry's show count and day stamp live in preferences keyed by iShadowId. The activity is held
 * weakly, so later uses depend on it still being alive.
 */
package app.ixrino;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ai.fly.base.wup.VF.PopMsgBase;
import com.ai.fly.base.wup.VF.PopMsgRsp;
import com.ai.fly.ixrino.R;
import com.yy.mobile.util.TimeUtils;

import app.common.notification.NotificationUtil;
import app.ixrino.view.AppShadowDialog;
import app.install.view.NotificationTipsDialog;
import app.common.util.PrefsUtil;
import app.stats.StatsReporter;
import app.remoteconfig.RemoteConfigCenter;
import app.sdk.wup.api.core.ResponseWrapper;
import app.jump.UrlJumper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 弹窗
 */

public class AppShadowHelper {

    /**
     * Weak so this helper does not keep a finished activity alive; get() returns null once the
     * activity is collected.
     */
    public WeakReference<FragmentActivity> activityRef;
    public AppShadowDialog dialog;
    /**
     * Kept as one field so the same observer instance is registered with the LiveData; it forwards
     * each published response, including null, to onPopMsgResult.
     */
    public Observer<ResponseWrapper<PopMsgRsp>> popObserver = response -> AppShadowHelper.this.onPopMsgResult(response);
    public AppShadowRequest shadowService;

    public AppShadowHelper(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);

        subscribeShadow();
    }

    /**
     * A null response or a negative code counts as failure. Failure, an empty list, or no entry
     * passing the filters all fall through to the notification prompt. When a popup is shown, the
     * prompt waits for that popup's dismiss listener instead.
     */
    private void onPopMsgResult(ResponseWrapper<PopMsgRsp> rsp) {
        boolean showShadow = false;
        if (rsp != null && rsp.code >= 0) {
            if (rsp.data != null && rsp.data.vPopMsg != null && rsp.data.vPopMsg.size() > 0) {
                //如果没有appshadow弹窗展示，就是开启消息通知提示
                ArrayList<PopMsgBase> popMsgList = rsp.data.vPopMsg;
                showShadow = showFirstShadow(popMsgList);
            }
        }
        if (!showShadow) {
            showNotificationPermissionDialog();
        }
    }


    /**
     * Stops at the first entry that actually shows, so at most one popup appears per response.
     * Example: for entries A (rejected), B (shown) and C, only A and B are checked, and C's count
     * is left untouched.
     */
    public final boolean showFirstShadow(ArrayList<PopMsgBase> popMsgList) {
        for (PopMsgBase popMsgBase : popMsgList) {
            if (showAppShadow(popMsgBase)) {
                return true;
            }
        }
        return false;
    }


    public final boolean showAppShadow(final PopMsgBase popMsg) {
        boolean shown = false;

        // Entries with iShowTimes -1, an id of zero or less, or no cover URL are skipped before
        // any preference is read or written.
        if (popMsg == null || popMsg.iShowTimes == -1
                || popMsg.iShadowId <= 0 || TextUtils.isEmpty(popMsg.sCoverUrl)) {
            return false;
        }

        // Both keys include the id, so each entry has its own count and day stamp; entry 7 uses
        // PreKey_AppShadow_ShowTimes7.
        String showTimesKey = "PreKey_AppShadow_ShowTimes" + popMsg.iShadowId;
        String lastShowTimeKey = "PreKey_AppShadow_lastUpdateTime" + popMsg.iShadowId;
        int hadShowTimes = PrefsUtil.getInt(showTimesKey, 0);
        long lastShowTimeMS = PrefsUtil.getLong(lastShowTimeKey, 0L);
        boolean isSameDay = TimeUtils.isSameDay(lastShowTimeMS, System.currentTimeMillis());
        // On a new day the stamp becomes now and the local count restarts at 0; the stored count
        // is only overwritten by the increment below.
        if (!isSameDay) {
            PrefsUtil.putLong(lastShowTimeKey, System.currentTimeMillis());
            hadShowTimes = 0;
        }
        // The limit applies only on the same day, and iShowTimes 0 means no limit and no counting.
        // With iShowTimes 2 and a stored count of 2, a same-day check returns false. A check on
        // another day shows the entry and the count restarts at 1.
        if (isSameDay && hadShowTimes >= popMsg.iShowTimes && popMsg.iShowTimes != 0) {
            return false;
        }

        if (popMsg.iShowTimes != 0) {
            PrefsUtil.putInt(showTimesKey, hadShowTimes + 1);
        }

        Log.d("AppShadowHelper", "getApp_url()-->" + popMsg.sAppUrl);

        // If the activity is gone, the entry reports not shown, so showFirstShadow moves on to the
        // next entry.
        if (activityRef.get() == null) {
            return false;
        }

        dialog = new AppShadowDialog(activityRef.get());

        dialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Only a which value of 1 acts: it opens sAppUrl, when one is set, and logs a
                // click event. Other values do nothing here.
                if (which == 1) {
                    // 打开外链
                    if (!TextUtils.isEmpty(popMsg.sAppUrl)) {
                        UrlJumper.openUrl(activityRef.get(), popMsg.sAppUrl);
                        StatsReporter.getInstance().onEvent("IxriNoAppShadowClick");
                    }
                }
            }
        });

        // Chains the notification prompt after the popup closes, whichever way it was closed.
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("AppShadowHelper", "onDismiss()");
                showNotificationPermissionDialog();
            }
        });

        dialog.setCoverUrl(popMsg.sCoverUrl);

        dialog.show();
        shown = true;

        return shown;
    }

    /**
     * 在没有appShadow展示时和appShadow弹窗关闭时进行调用
     */
    public final void showNotificationPermissionDialog() {
        // Gated first by the remote flag showNotificationPermissionDialog, which defaults to false
        // when absent.
        if (!RemoteConfigCenter.INSTANCE.getBoolean("showNotificationPermissionDialog", false)) {
            return;
        }
        int preKey = R.string.pre_key_notification_pop;
        long lastShowTime = PrefsUtil.getLong(preKey, 0L);
        // Compares the last prompt time read above (0 when none was stored) with now, passing 3 to
        // TimeUtils.isOutpaceOffsetDay.
        boolean isDayPace = TimeUtils.isOutpaceOffsetDay(lastShowTime, System.currentTimeMillis(), 3);

        // All four conditions must hold. The prompt time is stored before the dialog is shown, so
        // a repeated call compares against this new time.
        if (activityRef != null && activityRef.get() != null && !NotificationUtil.isNotificationEnabled(activityRef.get()) && isDayPace) {
            StatsReporter.getInstance().onEvent("ShowNotificationDialog");
            // 保存展示时间
            PrefsUtil.putLong(preKey, System.currentTimeMillis());
            NotificationTipsDialog tipsDialog = new NotificationTipsDialog(activityRef.get());
            // 引导设置
            tipsDialog.setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button closes the dialog. Only the positive button opens the system
                    // notification settings, and only while the activity still exists.
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (activityRef.get() == null) {
                            return;
                        }
                        StatsReporter.getInstance().onEvent("JumpToOpenNotification");
                        NotificationUtil.openNotificationSettings(activityRef.get());
                    }
                }
            });
            tipsDialog.show();
        }
    }


    /**
     * Called from the constructor, while the activity reference is fresh.
     * ViewModelProviders.of(activity) returns the activity-scoped AppShadowRequest, and using the
     * activity as lifecycle owner stops delivery once it is destroyed.
     */
    public final void subscribeShadow() {
        shadowService = ViewModelProviders.of(activityRef.get()).get(AppShadowRequest.class);
        shadowService.popMsgLiveData.observe(activityRef.get(), popObserver);
    }


    /**
     * Relies on subscribeShadow having run, which the constructor ensures; the result arrives
     * later through popObserver.
     */
    public void refreshShadow() {
        shadowService.requestAppShadow();
    }

}
