// Stand-in for the TikTok open SDK share client: it hands the share to the app's own share router
// (app.share.dispatch.ShareRouter), which starts the TikTok app's share entry with the media. Only the
// members the app calls.
package share.sdk.client;

import android.content.Context;

import app.common.share.ShareRequestSender;
import app.common.share.model.ShareContent;
import app.share.dispatch.ShareRouter;
import share.sdk.client.api.ShareClient;
import share.sdk.model.request.ShareRequest;

public final class ShareManager {

    public static ShareClient getClient(final Context context) {
        final ShareRouter router = new ShareRouter(context, new ShareRequestSender(context));
        return new ShareClient() {
            @Override
            public boolean isSupported() {
                return router.canShare();
            }

            @Override
            public boolean share(ShareRequest request) {
                if (request == null || request.params == null || request.params.source == null
                        || request.params.source.paths == null) {
                    return false;
                }
                ShareContent content = new ShareContent();
                content.mediaPaths.addAll(request.params.source.paths);
                if (request.tags != null) {
                    content.hashtags.addAll(request.tags);
                }
                content.state = request.extra;
                return router.share(content);
            }
        };
    }
}
