// Stand-in for the TikTok open SDK share client (not rebuilt here: the media goes to the TikTok app through a
// plain ACTION_SEND intent), only the members the app calls.
package share.sdk.model.request;

import java.util.ArrayList;

import share.sdk.model.content.ShareParams;

public class ShareRequest {
    public ArrayList<String> tags;
    public ShareParams params;
    /** Caller's state, handed back unchanged. */
    public String extra;
}
