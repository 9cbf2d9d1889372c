// Stand-in for the TikTok open SDK share client (not rebuilt here: the media goes to the TikTok app through a
// plain ACTION_SEND intent), only the members the app calls.
package share.sdk.model.content;

public class ShareParams {
    public ImageSource source;
}
