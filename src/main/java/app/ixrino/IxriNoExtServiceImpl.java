/*
 * Implements IxriNoExtService, registered for lookup through ServiceRegister, by delegating to the
 * dialog helpers in this package. init creates the single AppShadowHelper that checkAppShadowShow
 * later refreshes, so init must run first. The other dialogs get a fresh helper on each call. The
 * comment-lock check shares its preference key format with CommentLockHelper.
 */
package app.ixrino;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ai.fly.ixrino.IxriNoExtService;

import app.install.model.AppInstallInfo;
import app.common.util.PrefsUtil;

import java.util.List;

import tv.athena.annotation.ServiceRegister;

/**
 * 弹窗管理
 */

@ServiceRegister(serviceInterface = IxriNoExtService.class)
public class IxriNoExtServiceImpl implements IxriNoExtService {

    public AppShadowHelper appShadowHelper;

    @Override
    public void init(FragmentActivity activity) {
        appShadowHelper = new AppShadowHelper(activity);
    }

    @Override
    public void checkAppShadowShow() {
        // Before init this field is null, and the check is skipped without any notice.
        if (appShadowHelper != null) {
            appShadowHelper.refreshShadow();
        }
    }



    @Override
    public void showUpgradeDialog(FragmentActivity activity) {
        new UpgradeDialogHelper(activity).show();
    }


    @Override
    public boolean checkAppInstallUnLock(Activity activity, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // Scans the full installed list, fetched with flags 0, and compares package names
            // exactly. An empty name returns false without querying.
            List<PackageInfo> installedApps = activity.getPackageManager().getInstalledPackages(0);
            if (installedApps != null && !installedApps.isEmpty()) {

                for (int i = 0; i < installedApps.size(); i++) {
                    if(pkgName.equals(installedApps.get(i).packageName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    @Override
    public void showAppInstallLockDialog(Activity activity, AppInstallInfo appInfo, DialogInterface.OnClickListener listener) {

        new InstallPromptController(activity, appInfo, listener).show();
    }

    @Override
    public boolean checkCommentUnLock(String commentId) {
        // Same key that CommentLockHelper writes; true once any button on that comment's prompt
        // has been pressed.
        String key = "PreKey_CommentLock" + commentId;
        return PrefsUtil.getBoolean(key, false);
    }

    @Override
    public void showCommentLockDialog(FragmentActivity activity, String commentId) {

        new CommentLockHelper(activity).showCommentLock(commentId);
    }
}
