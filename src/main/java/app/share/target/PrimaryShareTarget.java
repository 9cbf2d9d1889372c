/*
 * Share target bound to one fixed package name, with all other behaviour inherited from
 * BaseShareTarget.
 */
package app.share.target;

import android.content.Context;

import app.common.target.BaseShareTarget;

public class PrimaryShareTarget extends BaseShareTarget {
    public PrimaryShareTarget(Context context) {
        super(context);
    }

    @Override
    public String getPackageName() {
        return "com.zhiliaoapp.musically";
    }
}
