/*
 * Share target with its own fixed package name. ShareRouter consults it only after the primary
 * target.
 */
package app.share.target;

import android.content.Context;

import app.common.target.BaseShareTarget;

public class SecondaryShareTarget extends BaseShareTarget {
    public SecondaryShareTarget(Context context) {
        super(context);
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.trill";
    }
}
