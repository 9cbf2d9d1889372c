// Stand-in for the TikTok open SDK share client (the app's own share router, app.share.dispatch.ShareRouter,
// sends the media to the TikTok app), only the members the app calls.
package share.sdk.model.request;

import java.util.ArrayList;

import share.sdk.model.content.ShareParams;

public class ShareRequest {
    public ArrayList<String> tags;
    public ShareParams params;
    /** Caller's state, handed back unchanged. */
    public String extra;
}
