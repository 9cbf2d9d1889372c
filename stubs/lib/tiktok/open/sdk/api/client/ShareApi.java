// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; the app's own share router
// (app.share.dispatch.ShareRouter) reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.api.client;

import android.app.Activity;
import android.content.Intent;

import app.common.share.ShareRequestSender;
import app.share.dispatch.ShareRouter;
import lib.tiktok.open.sdk.common.model.handler.ShareEventHandler;

public class ShareApi {

    private final ShareRouter router;

    public ShareApi(Activity activity) {
        router = new ShareRouter(activity, new ShareRequestSender(activity));
    }

    /** Hands TikTok's answer to the handler; an intent without one goes to onErrorIntent (false). */
    public boolean handleIntent(Intent intent, ShareEventHandler handler) {
        return router.handleIntent(intent, handler);
    }
}
