// Stand-in for android.support.v4.app.ActivityCompat (com.android.support:support-compat 28), which the
// served com.alibaba:arouter-api 1.5.2 calls to start activities. The app is on androidx, where a build
// with Jetifier would point ARouter at androidx.core; this class hands the two calls on to androidx.core.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat extends androidx.core.content.ContextCompat {
    protected ActivityCompat() {
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }
}
