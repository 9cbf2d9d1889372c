// Stand-in for the TikTok open SDK (not served by any registry): TikTok answers a share by starting the
// app's entry activity with the result in the intent; this reads it back. Only the members the app calls.
package lib.tiktok.open.sdk.api;

import android.app.Activity;

import lib.tiktok.open.sdk.api.client.ShareApi;

public final class TikTokApiFactory {

    private TikTokApiFactory() {
    }

    public static ShareApi create(Activity activity) {
        return new ShareApi(activity);
    }
}
