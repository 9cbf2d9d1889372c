// Stand-in for com.facebook.applinks.AppLinkData of the Facebook Android SDK (facebook-core; not
// brought in: it needs the Facebook app id and the Graph API host). The deferred app link lookup
// asks Facebook's servers; with no Facebook on this host the answer is the link a test hands it
// (setDeferredLinkForTest), else none (null), given on a worker thread as the SDK answers from its own thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;
    private static volatile Uri deferredLink;

    /** The install's deferred app link, as Facebook's server would answer it; for a test's own call. */
    public static void setDeferredLinkForTest(Uri link) {
        deferredLink = link;
    }

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (completionHandler == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri link = deferredLink;
                completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
            }
        }, "AppLinkData");
        t.setDaemon(true);
        t.start();
    }
}
