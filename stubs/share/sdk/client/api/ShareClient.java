// Stand-in for the TikTok open SDK share client (not rebuilt here: the media goes to the TikTok app through a
// plain ACTION_SEND intent), only the members the app calls.
package share.sdk.client.api;

import share.sdk.model.request.ShareRequest;

public interface ShareClient {
    /** True when a TikTok app that can receive shares is installed. */
    boolean isSupported();

    /** Starts the share; false when it could not be started. */
    boolean share(ShareRequest request);
}
