// Stand-in for the TikTok open SDK share client (the app's own share router, app.share.dispatch.ShareRouter,
// sends the media to the TikTok app), only the members the app calls.
package share.sdk.client.api;

import share.sdk.model.request.ShareRequest;

public interface ShareClient {
    /** True when a TikTok app that can receive shares is installed. */
    boolean isSupported();

    /** Starts the share; false when it could not be started. */
    boolean share(ShareRequest request);
}
