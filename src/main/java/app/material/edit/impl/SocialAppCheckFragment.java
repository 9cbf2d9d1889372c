/*
 * Checks, before sharing, whether particular social apps are present. Each check shows a
 * not-installed toast and returns true when the app is missing, and returns false when it is
 * present. Four checks pass a package name and a flag to ActivityUtils.isInstalled; the remaining
 * one relies on ShareHelper.isSupported.
 */
package app.material.edit.impl;

import com.ai.fly.R;

import app.common.util.ActivityUtils;
import app.util.permission.ToastUtil;
import app.base.ui2.BaseFragment2;
import app.material.edit.WaterCallback;
import app.share.ShareHelper;

/**
 * Fb等APP安装检测
 */
public abstract class SocialAppCheckFragment extends BaseFragment2 implements WaterCallback {

    public interface AppCheckCallback {
    }



    /**
     * prepareShare and onCleanup have empty bodies here, so any behaviour comes from subclass
     * overrides.
     */
    public void prepareShare() {

    }

    public boolean checkFacebookInstalled() {
        if (!ActivityUtils.isInstalled("com.facebook.katana", 16384)) {
            ToastUtil.showToast(R.string.str_facebook_is_not_installed);
            return true;
        }
        return false;
    }

    public boolean checkInstagramInstalled() {
        if (!ActivityUtils.isInstalled("com.instagram.android", 16384)) {
            ToastUtil.showToast(R.string.str_instagram_is_not_installed);
            return true;
        }
        return false;
    }

    public boolean checkMessengerInstalled() {
        if (!ActivityUtils.isInstalled("com.facebook.orca", 16384)) {
            ToastUtil.showToast(R.string.str_messenger_is_not_installed);
            return true;
        }
        return false;
    }

    public boolean checkTikTokInstalled() {
        // check tikTok not installed
        if (!ShareHelper.isSupported()) {
            ToastUtil.showToast(R.string.str_tiktok_is_not_installed);

            return true;
        }
        return false;
    }

    public boolean checkWhatsappInstalled() {
        if (!ActivityUtils.isInstalled("com.whatsapp", 16384)) {
            ToastUtil.showToast(R.string.str_whatsapp_is_not_installed);
            return true;
        }
        return false;
    }

    public void onCleanup() {
  
    }
}
