package com.ai.fly.ixrino;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import app.install.model.AppInstallInfo;

/**
 * Kept so the interface name survives shrinking; IxriNoExtService$$AxisBinder returns a
 * IxriNoExtServiceImpl for it.
 */
@Keep // 需要类名不被混淆
public interface IxriNoExtService {

    /**
     * Init takes a FragmentActivity, like the comment-lock and upgrade dialogs; the app-install
     * methods take a plain Activity.
     */
    void init(FragmentActivity context);

    /**
     * 检查评论是否解锁
     *
     * @param materialId 素材id
     */
    boolean checkCommentUnLock(String materialId);

    /**
     * 显示解锁评论对话框
     *
     * @param context        Activity上下文
     * @param materialId     素材id
     */
    void showCommentLockDialog(FragmentActivity context, String materialId);

    /**
     * 显示APP安装解锁弹窗
     *
     * @param activity          上下文
     * @param appInstallInfo    安装信息
     * @param listener          点击监听
     */
    void showAppInstallLockDialog(Activity activity, AppInstallInfo appInstallInfo, DialogInterface.OnClickListener listener);

    /**
     * 检查APP安装是否解锁
     *
     * @param webUrl       web页地址
     */
    boolean checkAppInstallUnLock(Activity activity, String webUrl);

    /**
     * 显示app进行中的安装提示
     */
    void checkAppShadowShow();

    void showUpgradeDialog(FragmentActivity context);
}
