// Stand-in for lib.common.market.AppStoreUtil of the maker's common library (not served): opens an
// app's page in the store app, else in any app that shows the web page.
package lib.common.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppStoreUtil {
    private AppStoreUtil() {
    }

    /** Returns false when no app can show the page (or context/package is missing). */
    public static boolean openAppStore(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        for (Intent intent : new Intent[]{market, web}) {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return false;
    }
}
