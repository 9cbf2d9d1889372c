package app.common.target;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** A TikTok app known by its package name; its activities live under "com.ss.android.ugc.aweme". */
public abstract class BaseShareTarget implements ShareTarget {

    /** The share entry TikTok's apps open for a share request, under {@link #getRemoteEntry()}. */
    public static final String SHARE_ENTRY = "share.SystemShareActivity";

    protected final Context context;

    public BaseShareTarget(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isShareSupported() {
        Intent intent = new Intent().setComponent(
                new ComponentName(getPackageName(), getRemoteEntry() + "." + SHARE_ENTRY));
        return isAvailable() && context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @Override
    public String getRemoteEntry() {
        return "com.ss.android.ugc.aweme";
    }
}
