// Stand-in for the TikTok open SDK share client (the app's own share router, app.share.dispatch.ShareRouter,
// sends the media to the TikTok app), only the members the app calls.
package share.sdk.model.content;

public class ShareParams {
    public ImageSource source;
}
